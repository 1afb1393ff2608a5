package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line marquee text. Because isFocused always returns true, every instance scrolls without
 * real focus.
 */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context) {
        super(context);
        setupMarquee();
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupMarquee();
    }

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupMarquee();
    }

    private void setupMarquee() {

        // make it scroll horizontally
        setSingleLine();

        // Marquee only runs on focusable, focused views.
        setFocusable(true);
        // enable scrolling effect
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // set the number of times to repeat scrolling effect
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // TextView must be always in focused state,
        // otherwise scrolling will not happen
        return true;
    }
}
