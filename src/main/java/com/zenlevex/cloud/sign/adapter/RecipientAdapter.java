/*
 * Shows an editable list of SignerRecord recipients with name, email, phone and a circular handle
 * labelled from the name. removeItem and addItem change the list passed to the constructor, which
 * the caller shares, and then call notifyDataSetChanged so the list view redraws. getView reuses
 * recycled rows through a holder kept in the view tag.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.model.SignerRecord;
import com.zenlevex.cloud.sign.view.CircleTextView;

import java.util.List;

public class RecipientAdapter extends BaseAdapter{
	private Context context;
	List<SignerRecord> recipients;
	
	public RecipientAdapter(Context context, List<SignerRecord> recipients) {
		super();
		this.context = context;
		this.recipients = recipients;
	}
	
	/**
	 * position must be in 0..size-1. List.remove throws IndexOutOfBoundsException otherwise,
	 * before any notification is sent.
	 */
	public void removeItem(int position){
		recipients.remove(position);
		notifyDataSetChanged();
	}
	
	public void addItem(SignerRecord item,int position){
		// position may run from 0 to size inclusive, and size appends. With 3 items, position 3
		// adds a fourth at the end and position 0 puts the new item first.
		recipients.add(position,item);
		notifyDataSetChanged();
	}

	public int getCount() {
		return recipients.size();
	}

	public Object getItem(int position) {
		return recipients.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SignerRecord recipient = (SignerRecord)getItem(position);
		RecipientHolder holder = null;
		if(convertView == null){
			holder = new RecipientHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.listitem_recipient, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.recipientName_tv);
			holder.emailView = (TextView) convertView.findViewById(R.id.recipientEmail_tv);
			holder.phoneView = (TextView) convertView.findViewById(R.id.recipientPhone_tv);
			holder.removeView = (ImageView) convertView.findViewById(R.id.click_remove);
			holder.dragHandleView = (CircleTextView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		}else{
			holder = (RecipientHolder)convertView.getTag();
		}
		holder.nameView.setText(recipient.getName());
		holder.emailView.setText(recipient.getEmail());
		holder.phoneView.setText(recipient.getPhoneSn());
		holder.dragHandleView.setCircleText(recipient.getName());
		return convertView;
	}

	class RecipientHolder{
		TextView nameView;
		TextView emailView;
		TextView phoneView;
		ImageView removeView;
		CircleTextView dragHandleView;
	}
}
