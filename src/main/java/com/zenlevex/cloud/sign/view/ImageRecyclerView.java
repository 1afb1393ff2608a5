/*
 * A RecyclerView that can take vertical drags away from a child image view, based on that child's
 * scroll state. The child reports its offset and whether it can scroll down or up through
 * onScrollChanged. These values are stored in fields, and onInterceptTouchEvent reads them on each
 * move. Interception is decided relative to the ACTION_DOWN position and the platform touch slop.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenlevex.cloud.sign.image.ScrollableImageView;
import com.zenlevex.cloud.sign.image.SignImageView;

public class ImageRecyclerView extends RecyclerView
        implements ScrollableImageView.ImageChangedListener, SignImageView.TransformListener {

    /**
     * These hold the values from the most recent onScrollChanged call. They stay false or 0 until
     * the first report arrives.
     */
    private float scrollOffset = 0.f;
    private boolean canScrollUp = false, canScrollDown = false;
    private float downX, downY;
    /**
     * The platform's scaled touch slop, in pixels, that a move must exceed before it counts as a
     * drag.
     */
    private float touchSlop;

    public ImageRecyclerView(Context context) {
        super(context);
        initTouchSlop(context);
    }

    public ImageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchSlop(context);
    }

    public ImageRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchSlop(context);
    }


    private void initTouchSlop(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void onScrollChanged(float scrollOffset, boolean canScrollDown, boolean canScrollUp) {
        this.scrollOffset = scrollOffset;
        this.canScrollUp = canScrollUp;
        this.canScrollDown = canScrollDown;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        // super is still called so the RecyclerView tracks the gesture for its own scrolling, but
        // its return value is ignored.
        super.onInterceptTouchEvent(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                // Multi-finger moves, such as a pinch, are never intercepted and are left to the
                // child.
                if (ev.getPointerCount() > 1)
                    break;
                // Both deltas are measured from the ACTION_DOWN point, not from the previous
                // event. Example: down at y=100 and a move at y=112 give dy=12. With a slop of 8
                // and canScrollDown set, the list intercepts.
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > Math.abs(dy))
                    break;
                // Intercepts a downward or upward drag only past touch slop. It also intercepts
                // whenever scrollOffset is exactly 1.
                if (canScrollDown && dy > touchSlop)
                    intercept = true;
                else if (canScrollUp && dy < -touchSlop)
                    intercept = true;
                else if (scrollOffset == 1.f)
                    intercept = true;
                break;

            // Gesture-ending events never intercept.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                break;
        }

        return intercept;
    }

    public void clearViews() {
        // Detaches every child view through the ViewGroup-level call.
        detachAllViewsFromParent();
    }
}
