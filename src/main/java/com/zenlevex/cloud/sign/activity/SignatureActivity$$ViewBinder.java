/*
 * Connects SignatureActivity to its layout through ButterKnife's Finder: it stores the signature
 * pad view in the activity's field and sends clicks from six buttons to the activity's single
 * OnClick method. bind has to run before the activity uses mSignaturePad, and unbind undoes only
 * the field assignment.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class SignatureActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.SignatureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in ButterKnife's error message if the layout has no view
    // with this id.
    view = finder.findRequiredView(source, R.id.signature_view, "field 'mSignaturePad'");
    target.mSignaturePad = finder.castView(view, R.id.signature_view, "field 'mSignaturePad'");
    view = finder.findRequiredView(source, R.id.signature_btn_delete, "method 'OnClick'");
    // A debouncing listener drops a click that arrives before the previous click has been handled,
    // so quick double taps do not run OnClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // Each button gets its own listener object, but all of them call the same OnClick, which tells
    // the buttons apart by view id.
    view = finder.findRequiredView(source, R.id.signature_btn_selectBlack, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.signature_btn_selectRed, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.signature_btn_selectBlue, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.signature_btn_normal, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.signature_btn_overstriking, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the field is cleared, and the click listeners set in bind stay on their views.
    target.mSignaturePad = null;
  }
}
