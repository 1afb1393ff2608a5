/*
 * Shows SignerStatus entries as rows with index, name, email, state and time. The constructor maps
 * the keys Index, Name, Email, State and Time to the five row ids for SimpleAdapter. getView lets
 * SimpleAdapter inflate and bind a row when no recycled view is offered. A recycled row is
 * refilled here instead.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.SignerStatus;

import java.util.List;

public class SignerAdapter extends SimpleAdapter {
	List<SignerStatus> signers;
	
	public SignerAdapter(Context context, List<SignerStatus> signers) {
		super(context, signers,R.layout.listitem_signer, new String[]{
		"Index",
                "Name",
                "Email",
                "State",
                "Time"
            }, new int[]{
                R.id.listitem_signer_index,
                R.id.listitem_signer_name,
                R.id.listitem_signer_email,
                R.id.listitem_signer_state,
                R.id.listitem_signer_time,
            });
		this.signers = signers;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// SimpleAdapter's getView inflates listitem_signer and fills each id from its paired key,
		// including State from the map.
		if (convertView == null) {         
	           convertView = super.getView(position, convertView, parent); 
	       }else{
	       // A reused row is filled by hand. Its state comes from the state field rather than the
	       // State map entry that the superclass path binds, and the other four views come from
	       // the map keys.
	       String state = signers.get(position).state;
	       TextView stateView = (TextView)convertView.findViewById(R.id.listitem_signer_state);
	       stateView.setText(state);
	       TextView indexView = (TextView) convertView.findViewById(R.id.listitem_signer_index);
	       indexView.setText(signers.get(position).get("Index"));
	       TextView nameView = (TextView) convertView.findViewById(R.id.listitem_signer_name);
	       nameView.setText(signers.get(position).get("Name"));
	       TextView emailView = (TextView) convertView.findViewById(R.id.listitem_signer_email);
	       emailView.setText(signers.get(position).get("Email"));
	       TextView timeView = (TextView) convertView.findViewById(R.id.listitem_signer_time);
	       timeView.setText(signers.get(position).get("Time"));
	       }
	       
	       return convertView;
	}
	
}
