/*
 * Fills the contract list fragment's three view fields from the inflated layout by id, casting
 * each to its field's type, and clears them on unbind; no listeners are set here.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class ContractFragment$$ViewBinder<T extends ContractFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id fails binding with the quoted field description.
    view = finder.findRequiredView(source, R.id.document_refreshview, "field 'refreshView'");
    target.refreshView = finder.castView(view, R.id.document_refreshview, "field 'refreshView'");
    view = finder.findRequiredView(source, R.id.document_text_tips, "field 'text_tips'");
    target.text_tips = finder.castView(view, R.id.document_text_tips, "field 'text_tips'");
    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = finder.castView(view, R.id.list, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.refreshView = null;
    target.text_tips = null;
    target.listView = null;
  }
}
