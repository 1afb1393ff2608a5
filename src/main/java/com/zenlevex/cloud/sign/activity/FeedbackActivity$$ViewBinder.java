/*
 * Connects FeedbackActivity to its layout: bind looks up the required suggestion_input view,
 * stores it in feedbackInput and makes every text change call target.onTextChanged, while unbind
 * clears the field again.
 */
package com.zenlevex.cloud.sign.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenlevex.cloud.sign.R;

public class FeedbackActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.FeedbackActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.suggestion_input, "field 'feedbackInput' and method 'onTextChanged'");
    target.feedbackInput = finder.castView(view, R.id.suggestion_input, "field 'feedbackInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Only onTextChanged is forwarded; the before and after callbacks are left empty, so
        // validation runs once per edit.
        target.onTextChanged(s, start, before, count);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    });
  }

  @Override public void unbind(T target) {
    // Only the field reference is cleared here; the TextWatcher added in bind stays on the view.
    target.feedbackInput = null;
  }
}
