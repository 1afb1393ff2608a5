/*
 * A support Toolbar whose setTitle overloads both write into a TextView with id toolbar_title
 * among its own children, not into the built-in title.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;

public class Toolbar extends android.support.v7.widget.Toolbar {
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTitle(int resId) {
        // Resource id 0 clears the title instead of looking up a string.
        if (resId == 0) {
            setTitleText(null);
            return;
        }
        setTitleText(getContext().getText(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitleText(title);
    }

    private void setTitleText(CharSequence title) {
        // The title view is looked up on every call, so the toolbar's layout must contain a
        // TextView with this id.
        TextView titleTV = (TextView) findViewById(R.id.toolbar_title);
        titleTV.setText(title);
    } 
}
