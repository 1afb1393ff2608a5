/*
 * Wires AlertFragment's views through ButterKnife. bind looks up the content text view into
 * alertText and sends clicks on the confirm button to onAlertConfirm through a debouncing
 * listener. unbind clears the field.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class AlertFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.AlertFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails, naming the quoted field or method, if the id is not in the layout.
    view = finder.findRequiredView(source, R.id.dialog_alert_content, "field 'alertText'");
    target.alertText = finder.castView(view, R.id.dialog_alert_content, "field 'alertText'");
    view = finder.findRequiredView(source, R.id.dialog_alert_button, "method 'onAlertConfirm'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onAlertConfirm(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.alertText = null;
  }
}
