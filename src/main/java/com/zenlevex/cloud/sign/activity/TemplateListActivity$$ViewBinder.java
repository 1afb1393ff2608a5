/*
 * Uses ButterKnife's Finder to assign the template_list view to the activity's templateListView
 * field, and sets the field back to null on unbind.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class TemplateListActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.TemplateListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.template_list, "field 'templateListView'");
    target.templateListView = finder.castView(view, R.id.template_list, "field 'templateListView'");
  }

  @Override
  public void unbind(T target) {
    target.templateListView = null;
  }
}
