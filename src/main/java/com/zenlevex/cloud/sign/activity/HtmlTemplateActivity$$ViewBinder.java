/*
 * Finds the view with id webview in the activity's layout and assigns it to the activity's webView
 * field during bind, then clears that field again on unbind.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class HtmlTemplateActivity$$ViewBinder<T extends HtmlTemplateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void unbind(T target) {
    target.webView = null;
  }
}
