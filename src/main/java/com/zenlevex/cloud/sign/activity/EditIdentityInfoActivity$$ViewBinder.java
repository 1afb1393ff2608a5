/*
 * Wires the identity-entry page's layout to its fields and handlers. bind looks up seven required
 * views by id, casts each into the matching field of the target, and attaches listeners; unbind
 * sets those seven fields back to null. Clicks on the document image, the confirm button and the
 * toolbar all go to the one OnClick method. Both text fields report each finished edit to
 * checkInputValue, so the page has a single place that decides button visibility. bind has to run
 * before any of these fields is read.
 */
package com.zenlevex.cloud.sign.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.anton46.stepsview.StepsView;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.view.Toolbar;

public class EditIdentityInfoActivity$$ViewBinder<T extends EditIdentityInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with this description if the id is absent from the layout, so each
    // view bound here is mandatory.
    view = finder.findRequiredView(source, R.id.identity_view, "field 'identityView' and method 'OnClick'");
    target.identityView = finder.castView(view, R.id.identity_view, "field 'identityView'");
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast double
    // tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.identity_name, "field 'identityName' and method 'checkInputValue'");
    target.identityName = finder.castView(view, R.id.identity_name, "field 'identityName'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.checkInputValue(finder.<CharSequence>castParam(editable, "afterTextChanged", 0, "checkInputValue", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
    view = finder.findRequiredView(source, R.id.identity_input_idcard, "field 'identityInputIdCard' and method 'checkInputValue'");
    target.identityInputIdCard = finder.castView(view, R.id.identity_input_idcard, "field 'identityInputIdCard'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void afterTextChanged(Editable editable) {
        target.checkInputValue(finder.<CharSequence>castParam(editable, "afterTextChanged", 0, "checkInputValue", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
      }
    });
    view = finder.findRequiredView(source, R.id.identity_button, "field 'identityButton' and method 'OnClick'");
    target.identityButton = finder.castView(view, R.id.identity_button, "field 'identityButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
    // The step view and the title get no listener; they are only stored.
    view = finder.findRequiredView(source, R.id.identity_stepView, "field 'identityStepView'");
    target.identityStepView = finder.castView(view, R.id.identity_stepView, "field 'identityStepView'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar' and method 'OnClick'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // The toolbar's own click goes to OnClick, which is where the navigation-icon listener is
    // installed.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.OnClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners attached in bind remain on the views.
    target.identityView = null;
    target.identityName = null;
    target.identityInputIdCard = null;
    target.identityButton = null;
    target.identityStepView = null;
    target.toolbarTitle = null;
    target.toolbar = null;
  }
}
