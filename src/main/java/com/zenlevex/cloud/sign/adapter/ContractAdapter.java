/*
 * Shows a list of Contract entries as rows with an icon, title, state and time. The constructor
 * gives the list, the row layout, a key array from resources and four view ids to SimpleAdapter.
 * getView does not call the superclass and fills each row itself from the same list. It reuses
 * recycled rows through a ViewHolder kept in the view's tag.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.Contract;

import java.util.List;

public class ContractAdapter extends SimpleAdapter {

    private List<Contract> contracts;
    private Context context;

    public ContractAdapter(Context context, List<Contract> contracts) {
        // The keys come from the string array resource list_item_contract and pair by order with
        // the four ids, but the overridden getView below does not use them.
        super(
                context, contracts, R.layout.listitem_contract,
                context.getResources().getStringArray(R.array.list_item_contract),
                new int[]{
                        R.id.listitem_contract_icon,
                        R.id.listitem_contract_title,
                        R.id.listitem_contract_state,
                        R.id.listitem_contract_time,
                });
        this.contracts = contracts;
        this.context = context;
    }

    @Override
    public int getCount() {
        // Reads the same list object that was passed to the superclass, so both report the same
        // size.
        return contracts.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered. Its holder is stored in the tag
        // so later reuse skips the view lookups.
        if(convertView==null){
            convertView = LayoutInflater.from(context).inflate(R.layout.listitem_contract, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        Contract contract = contracts.get(position);
        holder.iconView.setImageResource(contract.stateIcon);
        holder.titleView.setText(contract.name);
        // State and time come from the map entries conState and conTime, while the icon and title
        // come from Contract fields.
        holder.stateView.setText(contract.get("conState").toString());
        holder.timeView.setText(contract.get("conTime").toString());
        return convertView;
    }

    static class ViewHolder {
        @Bind(R.id.listitem_contract_icon) ImageView iconView;
        @Bind(R.id.listitem_contract_title) TextView titleView;
        @Bind(R.id.listitem_contract_state) TextView stateView;
        @Bind(R.id.listitem_contract_time) TextView timeView;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
