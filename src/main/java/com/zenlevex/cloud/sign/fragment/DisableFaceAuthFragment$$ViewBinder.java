/*
 * Binds the face-auth disable dialog's code field and routes its events to the fragment: each text
 * change goes to onTextChanged, and a click on the auth button goes through a debouncing listener
 * to verifyCode. unbind clears only codeInput; the text watcher and click listener stay on their
 * views.
 */
package com.zenlevex.cloud.sign.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class DisableFaceAuthFragment$$ViewBinder<T extends DisableFaceAuthFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_disablefaceauth_codeInput, "field 'codeInput' and method 'onTextChanged'");
    target.codeInput = finder.castView(view, R.id.dialog_disablefaceauth_codeInput, "field 'codeInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The auth button is found only to attach its click handler and is kept in no field.
    view = finder.findRequiredView(source, R.id.dialog_disablefaceauth_authBtn, "method 'verifyCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.verifyCode(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.codeInput = null;
  }
}
