/*
 * A ListView meant to sit inside another scrolling view. With fewer than 6 items, it measures tall
 * enough to show every row and does not change touch handling. With 6 or more items, its height is
 * fixed at four rows. It then keeps the parent from intercepting vertical drags until the list
 * reaches its top or bottom edge. At that point it hands the gesture back to the parent.
 */
package com.zenlevex.cloud.sign.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class InnerListView extends ListView {

    private float lastY;

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (getCount() < 6) {
            return super.dispatchTouchEvent(event);
        } else {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // On ACTION_DOWN the parent is blocked from intercepting, so the list receives the
                // rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // When the finger moves up, the content scrolls toward the end. If the list cannot
                // scroll further, the parent is allowed to intercept, and returning false stops
                // the list from handling the event.
                if (lastY > event.getY()) {//moving up
                    if (!canScrollList(1)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                } else if (event.getY() > lastY) {//moving down
                    if (!canScrollList(-1)) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return false;
                    }
                }

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                requestDisallowInterceptTouchEvent(false);
            }
            // lastY is updated on every event, so direction is judged against the previous event,
            // not the gesture start.
            lastY = event.getY();
            return super.dispatchTouchEvent(event);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getCount() < 6) {
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        } else {
            View firstRow = getAdapter().getView(0, null, this);
            // The height comes from the first row alone. Example: a 48px first row gives exactly
            // 192px, whatever the height of the other rows.
            measureChild(firstRow, widthMeasureSpec, heightMeasureSpec);
            int rowHeight = firstRow.getMeasuredHeight();
            int expandSpec = MeasureSpec.makeMeasureSpec(4 * rowHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }

    }
}
