/*
 * Butter Knife binder for SignFragment. bind finds three views in the given source, assigns two of
 * them to the fragment's fields, and forwards text changes, list item clicks and button clicks to
 * the fragment's methods. unbind clears those two fields. bind must run before any of the
 * fragment's handlers or bound fields are used.
 */
package com.zenlevex.cloud.sign.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class SignFragment$$ViewBinder<T extends SignFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source; the description string names
    // the field and method that needed the view, for the error message.
    view = finder.findRequiredView(source, R.id.fragment_sign_companyInput, "field 'companyInput' and method 'onTextChanged'");
    target.companyInput = finder.<EditText>castView(view, R.id.fragment_sign_companyInput, "field 'companyInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable s) {
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s, start, before, count);
      }
    });
    view = finder.findRequiredView(source, R.id.fragment_sign_listView, "field 'listView' and method 'onItemClick'");
    target.listView = finder.<ListView>castView(view, R.id.fragment_sign_listView, "field 'listView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          // castParam narrows the AdapterView to the ListView type that the fragment's handler
          // declares; the names and indexes identify the parameter in any cast error.
          target.onItemClick((ListView) finder.castParam(p0, "onItemClick", 0, "onItemClick", 0), p1, p2, p3
          );
        }
      });
    view = finder.findRequiredView(source, R.id.fragment_sign_button, "method 'onButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onButtonClick(p0);
        }
      });
  }

  /**
   * Only the fields are cleared; the listeners attached to the views stay in place.
   */
  @Override public void unbind(T target) {
    target.companyInput = null;
    target.listView = null;
  }
}
