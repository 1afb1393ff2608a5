/*
 * Holds strings for a list whose rows use the smalltextlistview_item layout, with each string
 * placed in its smalltextlistview_text TextView.
 */
package com.zenlevex.cloud.sign.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.zenlevex.cloud.sign.R;

public class SmallTextAdapter extends ArrayAdapter<String> {

    public SmallTextAdapter(Context context) {
        super(context, R.layout.smalltextlistview_item, R.id.smalltextlistview_text);
    }
}
