/*
 * Binds SealsChooserDialog's recycler view to its field and gives the close button a debounced
 * click listener that calls dismissDialog. On unbind only the recyclerView field is cleared,
 * because the button is never stored in a field.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class SealsChooserDialog$$ViewBinder<T extends SealsChooserDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dialog_seals_sealsRecyclerView, "field 'recyclerView'");
    target.recyclerView = finder.castView(view, R.id.dialog_seals_sealsRecyclerView, "field 'recyclerView'");
    view = finder.findRequiredView(source, R.id.dialog_seals_btn, "method 'dismissDialog'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dismissDialog(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.recyclerView = null;
  }
}
