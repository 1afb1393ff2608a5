/*
 * Shows a list of Signer contacts, each row with the name, a second line and a circular avatar
 * labelled from the name. getView reuses recycled rows through a holder kept in the view tag. The
 * second line shows the email or, when the email is null or empty, phoneSn.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.Signer;
import com.zenlevex.cloud.sign.view.CircleTextView;

import java.util.List;

public class LinkmanAdapter extends BaseAdapter{
	private Context context;
	List<Signer> linkmen;

	public LinkmanAdapter(Context context, List<Signer> linkmen) {
		super();
		this.context = context;
		this.linkmen = linkmen;
	}

	public int getCount() {
		return linkmen.size();
	}

	public Object getItem(int position) {
		return linkmen.get(position);
	}

	/**
	 * The item id is the position itself, so ids change when the list order changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Signer linkman = linkmen.get(position);
		LinkmanHolder linkmanHolder = null;
		if(convertView == null){
			linkmanHolder = new LinkmanHolder();
			// Inflating with a null parent means the row root's layout params from XML are not
			// applied by inflate.
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_linkman, null);
			linkmanHolder.nameView = (TextView) convertView.findViewById(R.id.listitem_linkman_name);
			linkmanHolder.emailView = (TextView)convertView.findViewById(R.id.listitem_linkman_email);
			linkmanHolder.avatarView = (CircleTextView)convertView.findViewById(R.id.listitem_linkman_img);
			convertView.setTag(linkmanHolder);
		}else{
			linkmanHolder = (LinkmanHolder) convertView.getTag();
		}
		linkmanHolder.nameView.setText(linkman.name);
		// TextUtils.isEmpty is true for both null and "", so either case falls back to the phone
		// number.
		if(TextUtils.isEmpty(linkman.email)){
			linkmanHolder.emailView.setText(linkman.phoneSn);
		}else{
			linkmanHolder.emailView.setText(linkman.email);
		}
		linkmanHolder.avatarView.setCircleText(linkman.name);
		return convertView;
	}
	
	class LinkmanHolder{
		TextView nameView;
		TextView emailView;
		CircleTextView avatarView;
	}
	
	
}
