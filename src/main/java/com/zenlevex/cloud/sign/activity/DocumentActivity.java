/*
 * Shows a document's pages one under another in a vertical RecyclerView. onCreate reads the
 * document id, page count and page size from the launching intent and scales the page height to
 * the shorter screen side. PageAdapter gives every row the same fixed height and asks
 * PageImageLoader for each page as it is bound: a bitmap returned at once is shown, otherwise the
 * row shows a loading state until onPageLoaded rebinds whichever visible row holds that position.
 * The adapter holds the RecyclerView only between attach and detach.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.image.PageImageLoader;
import com.zenlevex.cloud.sign.image.ScrollableImageView;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;

import org.json.JSONArray;

public class DocumentActivity extends BaseActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_document, getString(R.string.app_ui_title_browseContracts));

        final Intent intent = getIntent();
        int docId = intent.getIntExtra("docuId", 0);
        int pages = intent.getIntExtra("pageCount", 1);
        // The width default of 1 keeps the scaling below from dividing by zero when the extra is
        // missing.
        int pageWidth = intent.getIntExtra("pageWidth", 1);
        // Example of the scaling that follows: a 600 by 800 page on a screen whose shorter side is
        // 1080 becomes 800 * 1080 / 600 = 1440 pixels tall; the product is taken in int, the
        // division in float, and the cast truncates.
        int pageHeight = intent.getIntExtra("pageHeight", 1);

        // scale the page height to the screen width
        pageHeight = (int) ((float) (pageHeight * CommonUtils.getMinScreenSide(this)) / pageWidth);

        recyclerView = (RecyclerView) findViewById(R.id.document_recyclerView);
        // Fixed size fits here because every row has the same height and the page count does not
        // change after creation.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);

        RecyclerView.Adapter adapter = new PageAdapter(docId, pages, pageHeight);
        recyclerView.setAdapter(adapter);
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        ScrollableImageView pageView;
        TextView titleView;

        private PageViewHolder(View itemView) {
            super(itemView);
            pageView = (ScrollableImageView) itemView.findViewById(R.id.listitem_pageview_image);
            titleView = (TextView) itemView.findViewById(R.id.listitem_pageview_title);
        }

        /**
         * Titles are one-based, so position 0 reads as page 1. A null thumbnail puts the view into
         * its loading state with page id -1, and the change listener is only attached once an
         * image is shown.
         */
        private void bindPage(int id, Bitmap thumbnail, ImageRecyclerView recyclerView) {
            titleView.setText(String.format(getString(R.string.app_tips_numberPage), id + 1));

            if (thumbnail != null) {
                pageView.setPageImage(id, thumbnail, null);
                pageView.showPage();
                pageView.setImageViewChangedListener(recyclerView);
            } else {
                pageView.setPageImage(-1, null, null);
                pageView.showLoading();
            }
        }
    }

    class PageAdapter extends RecyclerView.Adapter implements PageImageLoader.PageLoadCallback {
        ImageRecyclerView recyclerView;
        private int docId;
        private int pageCount;
        private int pageHeight;

        private PageAdapter(int docId, int pageCount, int pageHeight) {
            this.docId = docId;
            this.pageCount = pageCount;
            this.pageHeight = pageHeight;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_pageview, parent, false);
            int blank = CommonUtils.dpToPx(parent.getContext(), 36);
            // Each row is the scaled page height plus 36 dp, set when the row is created so it
            // keeps its size while its image loads.
            view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, blank + pageHeight));
            return new PageViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return pageCount;
        }

        @Override
        public void onPageLoaded(Bitmap bitmap, int position, JSONArray audits, int state) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int first = llm.findFirstVisibleItemPosition();
            int count = recyclerView.getChildCount();

            // Only rows on screen are refreshed; other pages are bound when scrolled in. The upper
            // bound is inclusive, so with first at 3 and 4 children, position 7 passes,
            // getChildAt(4) returns null, and the null check skips it.
            if (position >= first && position <= first + count) {
                View child = recyclerView.getChildAt(position - first);
                if (child != null) {
                    PageViewHolder holder = (PageViewHolder) recyclerView.getChildViewHolder(child);
                    holder.bindPage(position, bitmap, recyclerView);
                }
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The loader gets a one-based page number alongside the zero-based position; a null
            // result leaves the row in its loading state through bindPage.
            Bitmap thumbnail = PageImageLoader.loadPage(docId, position + 1, 1, 0, position, this);
            ((PageViewHolder) holder).bindPage(position, thumbnail, recyclerView);
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView rv) {
            // The cast needs the layout's RecyclerView to be an ImageRecyclerView; this field is
            // also the change listener bindPage hands to each page view.
            recyclerView = (ImageRecyclerView) rv;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView rv) {
            recyclerView = null;
        }
    }
}
