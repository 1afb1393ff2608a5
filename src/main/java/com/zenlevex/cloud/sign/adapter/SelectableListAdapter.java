package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.util.CommonUtils;

/**
 * Single-choice list over a fixed String array; the selected row shows an icon. ArrayAdapter's own
 * storage stays empty, so count and items come from items.
 */
public class SelectableListAdapter extends ArrayAdapter{
    private int selectedPosition;
    private String[] items;

    public SelectableListAdapter(Context context, int defaultSelectedPosition, String[] items) {
        super(context, R.layout.selectablelistview_item);
        // A value outside the array's range marks no row as selected.
        selectedPosition = defaultSelectedPosition;
        this.items = items;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    public String getItemText(int position) {
        return items[position];
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String item = items[position];
        // Text, icon and padding are set on every call, so a recycled row shows its own item and
        // the mark follows setSelectedPosition.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.selectablelistview_item, parent, false);
        }
        // The last row gets 10 dp, converted by dpToPx, as bottom padding and half of it as left
        // padding. Top and right become 0, replacing the layout's own 24 dp sides, which the
        // other rows keep.
        if (position == items.length - 1) {
            int padding = CommonUtils.dpToPx(getContext(), 10);
            view.setPadding(padding / 2, 0, 0, padding);
        } else {
            int side = CommonUtils.dpToPx(getContext(), 24);
            view.setPadding(side, 0, side, 0);
        }
        TextView textView = (TextView) view.findViewById(R.id.selectable_listview_text);
        View iconView = view.findViewById(R.id.selectable_listview_icon);
        textView.setText(item);
        iconView.setVisibility(selectedPosition == position ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
