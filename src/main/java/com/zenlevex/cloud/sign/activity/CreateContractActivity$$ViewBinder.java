/*
 * Wires the create-contract screen's views into a CreateContractActivity. bind looks each view up
 * by id in the source, casts it into the matching target field, and gives the three option rows a
 * click listener that forwards to the target's OnClick. unbind clears the same five fields so the
 * target stops holding the views. bind has to run before the target touches any of these fields.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class CreateContractActivity$$ViewBinder<T extends CreateContractActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The last argument of each lookup and cast only names the field and method, for the error
   * ButterKnife raises when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.createContract_template, "field 'createContractTemplate' and method 'OnClick'");
    target.createContractTemplate = finder.castView(view, R.id.createContract_template, "field 'createContractTemplate'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.createContract_album, "field 'createContractAlbum' and method 'OnClick'");
    target.createContractAlbum = finder.castView(view, R.id.createContract_album, "field 'createContractAlbum'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.createContract_camera, "field 'createContractCamera' and method 'OnClick'");
    target.createContractCamera = finder.castView(view, R.id.createContract_camera, "field 'createContractCamera'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.OnClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.create_contract_listview, "field 'draftListView'");
    target.draftListView = finder.castView(view, R.id.create_contract_listview, "field 'draftListView'");
    view = finder.findRequiredView(source, R.id.create_contract_emptyView, "field 'emptyView'");
    target.emptyView = finder.castView(view, R.id.create_contract_emptyView, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.createContractTemplate = null;
    target.createContractAlbum = null;
    target.createContractCamera = null;
    target.draftListView = null;
    target.emptyView = null;
  }
}
