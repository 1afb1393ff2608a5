/*
 * Wires the error dialog's views into an ErrorFragment. bind looks up the title and message text
 * views by id, casts them into the fragment's fields, and routes clicks on the close button to
 * dismissThis. unbind clears the two stored fields again.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

// Generated code from Butter Knife. Do not modify!
public class ErrorFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.ErrorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_error_title, "field 'titleText'");
    target.titleText = (TextView) finder.castView(view, R.id.dialog_error_title, "field 'titleText'");
    view = finder.findRequiredView(source, R.id.dialog_error_message, "field 'contentText'");
    target.contentText = (TextView) finder.castView(view, R.id.dialog_error_message, "field 'contentText'");
    // The close button only gets a click listener and is never stored in a field, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.dialog_error_closeBtn, "method 'dismissThis'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // castParam casts the clicked view to the Button that dismissThis declares as its
          // parameter.
          target.dismissThis(
            (Button) finder.castParam(v, "doClick", 0, "dismissThis", 0)
          );
        }
      });
  }

  @Override public void unbind(T target) {
    target.titleText = null;
    target.contentText = null;
  }
}
