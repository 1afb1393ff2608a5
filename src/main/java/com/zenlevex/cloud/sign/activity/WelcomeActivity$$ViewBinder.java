/*
 * Uses ButterKnife's Finder to assign the login and register buttons from the startup layout to
 * the activity's fields, and sets both fields back to null on unbind.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class WelcomeActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.startup_login, "field 'loginButton'");
    target.loginButton = finder.castView(view, R.id.startup_login, "field 'loginButton'");
    view = finder.findRequiredView(source, R.id.startup_regist, "field 'registButton'");
    target.registButton = finder.castView(view, R.id.startup_regist, "field 'registButton'");
  }

  @Override
  public void unbind(T target) {
    target.loginButton = null;
    target.registButton = null;
  }
}
