/*
 * Connects a MainFragment to the views of its home layout. bind finds each required view by id,
 * casts it into the matching fragment field, and attaches debounced click listeners that forward
 * to editSignature, editSeal, showDocumentNeedsign and showDocumentWaittings. The two edit buttons
 * are both stored and clickable, while the needsign and waitothers areas only get listeners.
 * unbind nulls the ten stored fields but leaves the listeners on the views.
 */
package com.zenlevex.cloud.sign.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

// Generated code from Butter Knife. Do not modify!
public class MainFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.MainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is absent from source, and castView fails when a view is not
   * of the field's type. A layout change that drops or retypes one of these views therefore shows
   * up here, at bind time.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.home_refreshView, "field 'refreshView'");
    target.refreshView = (SwipeRefreshLayout) finder.castView(view, R.id.home_refreshView, "field 'refreshView'");
    view = finder.findRequiredView(source, R.id.home_scrollView, "field 'scrollView'");
    target.scrollView = (ScrollView) finder.castView(view, R.id.home_scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.home_text_needsign, "field 'needSignText'");
    target.needSignText = (TextView) finder.castView(view, R.id.home_text_needsign, "field 'needSignText'");
    view = finder.findRequiredView(source, R.id.home_text_waitforother, "field 'waitOtherText'");
    target.waitOtherText = (TextView) finder.castView(view, R.id.home_text_waitforother, "field 'waitOtherText'");
    view = finder.findRequiredView(source, R.id.home_text_tips, "field 'tipsText'");
    target.tipsText = (TextView) finder.castView(view, R.id.home_text_tips, "field 'tipsText'");
    // One lookup serves both the field and the click handler, so the listener is attached to this
    // view before the view variable is reused for the next id.
    view = finder.findRequiredView(source, R.id.home_btn_editsign, "field 'editSignButton' and method 'editSignature'");
    target.editSignButton = (Button) finder.castView(view, R.id.home_btn_editsign, "field 'editSignButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // The handler takes no arguments, so the clicked view is not passed on.
          target.editSignature();
        }
      });
    view = finder.findRequiredView(source, R.id.home_btn_editseal, "field 'editSealButton' and method 'editSeal'");
    target.editSealButton = (Button) finder.castView(view, R.id.home_btn_editseal, "field 'editSealButton'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.editSeal();
        }
      });
    // The list uses the platform id android.R.id.list, which is the id a ListFragment looks for as
    // its list view.
    view = finder.findRequiredView(source, android.R.id.list, "field 'listView'");
    target.listView = (ListView) finder.castView(view, android.R.id.list, "field 'listView'");
    view = finder.findRequiredView(source, R.id.home_progress_needsign, "field 'needsignProgress'");
    target.needsignProgress = (ProgressBar) finder.castView(view, R.id.home_progress_needsign, "field 'needsignProgress'");
    view = finder.findRequiredView(source, R.id.home_progress_waitforother, "field 'waitProgress'");
    target.waitProgress = (ProgressBar) finder.castView(view, R.id.home_progress_waitforother, "field 'waitProgress'");
    // These two areas are looked up only to attach listeners, and each handler receives the
    // clicked view.
    view = finder.findRequiredView(source, R.id.home_view_needsign, "method 'showDocumentNeedsign'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.showDocumentNeedsign(v);
        }
      });
    view = finder.findRequiredView(source, R.id.home_view_waitothers, "method 'showDocumentWaittings'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.showDocumentWaittings(v);
        }
      });
  }

  /**
   * Only the stored fields are cleared; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.refreshView = null;
    target.scrollView = null;
    target.needSignText = null;
    target.waitOtherText = null;
    target.tipsText = null;
    target.editSignButton = null;
    target.editSealButton = null;
    target.listView = null;
    target.needsignProgress = null;
    target.waitProgress = null;
  }
}
