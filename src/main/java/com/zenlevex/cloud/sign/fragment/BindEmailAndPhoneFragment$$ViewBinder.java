/*
 * Connects the bind dialog's layout to its fragment: bind looks up each view by id, casts it into
 * the matching fragment field, and routes the get-code and confirm buttons to the fragment's
 * handlers through debouncing click listeners. unbind clears the four view fields but leaves the
 * click listeners on their views.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class BindEmailAndPhoneFragment$$ViewBinder<T extends BindEmailAndPhoneFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent from the layout, so
    // every id here must exist in the inflated view.
    view = finder.findRequiredView(source, R.id.dialog_bind_bindInput, "field 'bindInput'");
    target.bindInput = finder.castView(view, R.id.dialog_bind_bindInput, "field 'bindInput'");
    view = finder.findRequiredView(source, R.id.dialog_bind_codeInput, "field 'codeInput'");
    target.codeInput = finder.castView(view, R.id.dialog_bind_codeInput, "field 'codeInput'");
    view = finder.findRequiredView(source, R.id.dialog_bind_progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.dialog_bind_progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.dialog_bind_getCodeBtn, "field 'getCodeBtn' and method 'getAuthCode'");
    target.getCodeBtn = finder.castView(view, R.id.dialog_bind_getCodeBtn, "field 'getCodeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.getAuthCode(p0);
      }
    });
    // The confirm button is only wired to its handler; no field keeps it.
    view = finder.findRequiredView(source, R.id.dialog_bind_authBtn, "method 'onAuthBtnClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAuthBtnClicked(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.bindInput = null;
    target.codeInput = null;
    target.progress = null;
    target.getCodeBtn = null;
  }
}
