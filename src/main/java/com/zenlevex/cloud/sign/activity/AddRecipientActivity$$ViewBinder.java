/*
 * Wires AddRecipientActivity's three text inputs, the recipient list and its empty-list label to
 * their layout views, and forwards events to the activity. Typing in the account field reaches
 * onTextChanged. A selection on either spinner, sign way or auth way, reaches the same
 * onItemClick, which tells them apart by the parent's id. findRequiredView is used for every id,
 * so bind needs all of them in the layout.
 */
package com.zenlevex.cloud.sign.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class AddRecipientActivity$$ViewBinder<T extends AddRecipientActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.addRecipient_input_name, "field 'nameInput'");
    target.nameInput = finder.castView(view, R.id.addRecipient_input_name, "field 'nameInput'");
    // One lookup serves both the field and the text listener; only onTextChanged is forwarded, and
    // the before and after callbacks do nothing.
    view = finder.findRequiredView(source, R.id.addRecipient_input_account, "field 'accountInput' and method 'onTextChanged'");
    target.accountInput = finder.castView(view, R.id.addRecipient_input_account, "field 'accountInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.addRecipient_input_phone, "field 'phoneInput'");
    target.phoneInput = finder.castView(view, R.id.addRecipient_input_phone, "field 'phoneInput'");
    view = finder.findRequiredView(source, R.id.recipient_listview, "field 'recipientListView'");
    target.recipientListView = finder.castView(view, R.id.recipient_listview, "field 'recipientListView'");
    view = finder.findRequiredView(source, R.id.recipient_tv_list, "field 'recipientTvList'");
    target.recipientTvList = finder.castView(view, R.id.recipient_tv_list, "field 'recipientTvList'");
    // This view is not stored in a field; it only gets a selection listener.
    view = finder.findRequiredView(source, R.id.addRecipient_spinner_authWay, "method 'onItemClick'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.onItemClick(parent, itemView, position, id);
      }

      // Clearing the selection is ignored, so signWay and authWay keep their last values.
      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.addRecipient_spinner_signWay, "method 'onItemClick'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.onItemClick(parent, itemView, position, id);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
  }

  /**
   * Only the five fields are cleared; the listeners attached to the views in bind stay registered.
   */
  @Override public void unbind(T target) {
    target.nameInput = null;
    target.accountInput = null;
    target.phoneInput = null;
    target.recipientListView = null;
    target.recipientTvList = null;
  }
}
