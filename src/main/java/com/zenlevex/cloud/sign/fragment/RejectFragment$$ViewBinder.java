/*
 * Wires a RejectFragment's input field, progress bar and OK button to its fields and handlers, and
 * clears the two view fields on unbind. Each change to the input text is forwarded to
 * onTextChanged, and an OK click calls rejectSign with the clicked view cast to Button. All three
 * ids go through findRequiredView, so bind needs the inflated layout to contain every one of them.
 */
package com.zenlevex.cloud.sign.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class RejectFragment$$ViewBinder<T extends RejectFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_reject_input, "field 'rejectInput' and method 'onTextChanged'");
    target.rejectInput = finder.castView(view, R.id.dialog_reject_input, "field 'rejectInput'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      // Only onTextChanged is forwarded; beforeTextChanged and afterTextChanged do nothing.
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.dialog_reject_progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.dialog_reject_progress, "field 'progressView'");
    // The OK button is not kept in a field; it only gets a debounced click listener.
    view = finder.findRequiredView(source, R.id.dialog_reject_okBtn, "method 'rejectSign'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rejectSign(
          finder.<Button>castParam(p0, "doClick", 0, "rejectSign", 0)
        );
      }
    });
  }

  /**
   * Only the field references are cleared; the listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.rejectInput = null;
    target.progressView = null;
  }
}
