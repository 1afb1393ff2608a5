/*
 * Wires AuthFragment's views through ButterKnife. The error tips, progress bar and auth button are
 * required in every layout. The SMS input and SMS button are optional, and their listeners are
 * added only when the view exists, so one binder serves layouts both with and without SMS
 * controls. Text changes on the SMS input go to onTextEdited, SMS button clicks go to sendSmsCode,
 * and auth button clicks go to onClick. unbind nulls every bound field.
 */
package com.zenlevex.cloud.sign.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class AuthFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.AuthFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_auth_errorTips, "field 'tipsView'");
    target.tipsView = finder.castView(view, R.id.dialog_auth_errorTips, "field 'tipsView'");
    view = finder.findRequiredView(source, R.id.dialog_auth_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.dialog_auth_progress, "field 'progressView'");
    // An absent optional view gives null here, which leaves smsInput null and skips the watcher.
    view = finder.findOptionalView(source, R.id.dialog_auth_smsInput, null);
    target.smsInput = finder.castView(view, R.id.dialog_auth_smsInput, "field 'smsInput'");
    if (view != null) {
      ((TextView) view).addTextChangedListener(new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          target.onTextEdited(s, start, before, count);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void afterTextChanged(Editable editable) {
        }
      });
    }
    view = finder.findOptionalView(source, R.id.dialog_auth_smsBtn, null);
    target.smsButton = finder.castView(view, R.id.dialog_auth_smsBtn, "field 'smsButton'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clickedView) {
          // castParam checks that the clicked view is a Button before sendSmsCode receives it.
          target.sendSmsCode(finder.<Button>castParam(clickedView, "doClick", 0, "sendSmsCode", 0));
        }
      });
    }
    view = finder.findRequiredView(source, R.id.dialog_auth_authBtn, "field 'authButton' and method 'onClick'");
    target.authButton = finder.castView(view, R.id.dialog_auth_authBtn, "field 'authButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(finder.<Button>castParam(clickedView, "doClick", 0, "onClick", 0));
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.tipsView = null;
    target.progressView = null;
    target.smsInput = null;
    target.smsButton = null;
    target.authButton = null;
  }
}
