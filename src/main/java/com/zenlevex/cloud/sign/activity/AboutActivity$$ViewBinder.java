/*
 * Connects AboutActivity's version label to its layout view: bind looks up the required view by id
 * and casts it into the field, and unbind clears that field again.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.app_about_version, "field 'versionText'");
    target.versionText = finder.castView(view, R.id.app_about_version, "field 'versionText'");
  }

  @Override public void unbind(T target) {
    target.versionText = null;
  }
}
