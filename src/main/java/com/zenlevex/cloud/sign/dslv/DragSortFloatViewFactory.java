/*
 * Builds the floating image that DragSortListView drags in place of a list row. onCreateFloatView
 * snapshots the row's drawing cache into a bitmap and shows it in one ImageView that is reused
 * from drag to drag. onDestroyFloatView clears that view and recycles the bitmap. The dragBitmap
 * field carries the snapshot from creation to destruction, so destroy relies on an earlier create
 * having set it.
 */
package com.zenlevex.cloud.sign.dslv;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

public class DragSortFloatViewFactory implements DragSortListView.FloatViewManager {

    private ListView listView;
    private Bitmap dragBitmap;
    /**
     * Fill behind the snapshot. It is applied only when a float view is created, so set it before
     * a drag starts.
     */
    private int backgroundColor = Color.BLACK;
    private ImageView floatView;

    public DragSortFloatViewFactory(ListView listView) {
        this.listView = listView;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Turns the adapter position into an index among the visible children. With 1 header,
        // position 5 and first visible position 3, this gives child 3.
        int relativeChildPosition = listView.getHeaderViewsCount() + position - listView.getFirstVisiblePosition();
        View sourceView = listView
                .getChildAt(relativeChildPosition);

        // A row scrolled off screen has no child view, so no float view is made.
        if (sourceView == null) {
            return null;
        }
        // Clearing the pressed state keeps the press highlight out of the snapshot.
        sourceView.setPressed(false);
        sourceView.setDrawingCacheEnabled(true);
        // The cache is copied because turning caching off on the next line releases it.
        dragBitmap = Bitmap.createBitmap(sourceView.getDrawingCache());
        sourceView.setDrawingCacheEnabled(false);

        if (floatView == null) {
            floatView = new ImageView(listView.getContext());
        }

        floatView.setPadding(0, 0, 0, 0);
        floatView.setBackgroundColor(backgroundColor);
        floatView.setImageBitmap(dragBitmap);
        floatView.setLayoutParams(new ViewGroup.LayoutParams(sourceView.getWidth(), sourceView
                .getHeight()));

        return floatView;
    }

    @Override
    public void onDragFloatView(View view, Point initLocation, Point touch) {
        // don't do anything
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ImageView iv = (ImageView) floatView;
        iv.setImageDrawable(null);

        dragBitmap.recycle();
        dragBitmap = null;
    }
}
