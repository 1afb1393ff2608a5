/*
 * Binds a PagingSealFragment to its dialog layout. The check box and the start and end number
 * pickers are stored in the fragment's fields. The OK and cancel buttons both forward clicks to
 * the one onButtonClicked handler, which tells them apart by the clicked view's id. unbind clears
 * the three stored fields.
 */
package com.zenlevex.cloud.sign.fragment;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.NumberPicker;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

// Generated code from Butter Knife. Do not modify!
public class PagingSealFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.PagingSealFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_pagingseal_cb, "field 'dialogPagingSealCb'");
    target.dialogPagingSealCb = (AppCompatCheckBox) finder.castView(view, R.id.dialog_pagingseal_cb, "field 'dialogPagingSealCb'");
    view = finder.findRequiredView(source, R.id.numberPicker_start, "field 'startPicker'");
    target.startPicker = (NumberPicker) finder.castView(view, R.id.numberPicker_start, "field 'startPicker'");
    view = finder.findRequiredView(source, R.id.numberPicker_end, "field 'endPicker'");
    target.endPicker = (NumberPicker) finder.castView(view, R.id.numberPicker_end, "field 'endPicker'");
    view = finder.findRequiredView(source, R.id.dialog_pagingseal_ok, "method 'onButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          // The clicked view is passed on unchanged so that the handler can compare its id.
          target.onButtonClicked(v);
        }
      });
    // Cancel gets its own listener instance that calls the same method; neither button is stored
    // as a field.
    view = finder.findRequiredView(source, R.id.dialog_pagingseal_cancel, "method 'onButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onButtonClicked(v);
        }
      });
  }

  /**
   * Only the three stored fields are cleared; the button listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.dialogPagingSealCb = null;
    target.startPicker = null;
    target.endPicker = null;
  }
}
