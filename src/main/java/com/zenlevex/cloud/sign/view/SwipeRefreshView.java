/*
 * Looks at touch events before SwipeRefreshLayout handles them and, on an upward move while the
 * list's last item is shown, fires a single load-more request. The loading flag blocks repeats
 * until the owner calls setLoading(false). The ListView is found among the direct children the
 * first time it is needed, and the pull-down refresh itself stays with the superclass.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Pull-to-refresh around a ListView that also loads more: pulling up when the list's last item is
 * shown calls RefreshListener.onLoadMore once, and again only after setLoading(false).
 */
public class SwipeRefreshView extends SwipeRefreshLayout {

    /**
     * The minimum travel in pixels before a move counts as a pull, so the jitter of a tap does not
     * trigger loading.
     */
    private final int touchSlop;
    private ListView listView;
    private RefreshListener loadListener;
    private boolean loading;
    private float downY;

    public interface RefreshListener {
        void onLoadMore();
    }

    public SwipeRefreshView(Context context) {
        this(context, null);
    }

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnLoadListener(RefreshListener listener) {
        loadListener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downY is kept from the press, so the distance is measured over the whole
                // gesture, not per move event.
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // An upward pull past the touch slop at the end of the list asks for the next page.
                if (downY - ev.getY() > touchSlop && !loading && !isRefreshing()
                        && loadListener != null && isListAtEnd()) {
                    loading = true;
                    loadListener.onLoadMore();
                }
                break;
        }
        // Every event still goes to the superclass, so pull-to-refresh and list scrolling work as
        // before whether or not loading was triggered.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isListAtEnd() {
        // The search repeats on each call until a ListView is found; if there are several, the
        // last ListView child is kept.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                }
            }
        }
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        // An empty adapter never counts as being at the end, so an empty list does not ask for
        // more.
        return adapter != null && adapter.getCount() > 0
                && listView.getLastVisiblePosition() == adapter.getCount() - 1;
    }
}
