/*
 * Wires the four views of a contract list row into a holder's fields and clears them again. bind
 * finds each view by its id under the given source, casts it to the field's type and stores it in
 * the target. unbind sets the same four fields back to null so the holder no longer keeps the
 * views.
 */
package com.zenlevex.cloud.sign.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class ContractAdapter$ViewHolder$$ViewBinder<T extends ContractAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is the description the finder puts in its error when the view is
    // missing or has the wrong type.
    view = finder.findRequiredView(source, R.id.listitem_contract_icon, "field 'iconView'");
    target.iconView = (ImageView) finder.castView(view, R.id.listitem_contract_icon, "field 'iconView'");
    view = finder.findRequiredView(source, R.id.listitem_contract_title, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, R.id.listitem_contract_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.listitem_contract_state, "field 'stateView'");
    target.stateView = (TextView) finder.castView(view, R.id.listitem_contract_state, "field 'stateView'");
    view = finder.findRequiredView(source, R.id.listitem_contract_time, "field 'timeView'");
    target.timeView = (TextView) finder.castView(view, R.id.listitem_contract_time, "field 'timeView'");
  }

  @Override public void unbind(T target) {
    target.iconView = null;
    target.titleView = null;
    target.stateView = null;
    target.timeView = null;
  }
}
