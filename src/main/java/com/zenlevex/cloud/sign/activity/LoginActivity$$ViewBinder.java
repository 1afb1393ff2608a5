/*
 * Connects LoginActivity's views to its fields and handlers. It stores the account input, password
 * input and login button in fields, and forwards text changes in the two inputs to the activity's
 * clear methods. It wires click handlers on four buttons, so each press calls the matching
 * activity method. Unbind nulls only the three fields; the listeners stay attached to their views.
 */
package com.zenlevex.cloud.sign.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the given description if the id is absent from
    // the layout, so every id here must exist.
    view = finder.findRequiredView(source, R.id.login_input_account, "field 'accountInput' and method 'clearAccountInputErrorInfo'");
    target.accountInput = finder.castView(view, R.id.login_input_account, "field 'accountInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.clearAccountInputErrorInfo(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.login_input_password, "field 'passwordInput' and method 'clearPswInputErrorTips'");
    target.passwordInput = finder.castView(view, R.id.login_input_password, "field 'passwordInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.clearPswInputErrorTips(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.login_btn_login, "field 'loginButton' and method 'doLogin'");
    target.loginButton = finder.castView(view, R.id.login_btn_login, "field 'loginButton'");
    // The debouncing listener drops further clicks that arrive before its pending re-enable runs,
    // so a fast double tap starts one login.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          // castParam casts the clicked view to Button to match doLogin's parameter type.
          target.doLogin(
            finder.<Button>castParam(p0, "doClick", 0, "doLogin", 0)
          );
        }
      });
    // The face login button gets only a click handler and is not kept in a field, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.login_btn_faceLogin, "method 'faceVerify'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.faceVerify(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.login_btn_uafLogin, "method 'uafVerify'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.uafVerify(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.login_btn_register, "method 'gotoRegist'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.gotoRegist(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.accountInput = null;
    target.passwordInput = null;
    target.loginButton = null;
  }
}
