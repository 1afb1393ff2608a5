/*
 * Binds the layout's sign_recyclerView view into SignActivity's recyclerView field, throwing
 * through ButterKnife if the view is missing or is not an ImageRecyclerView, and clears that field
 * again on unbind.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.view.ImageRecyclerView;

public class SignActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.SignActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sign_recyclerView, "field 'recyclerView'");
    target.recyclerView = (ImageRecyclerView) finder.castView(view, R.id.sign_recyclerView, "field 'recyclerView'");
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
