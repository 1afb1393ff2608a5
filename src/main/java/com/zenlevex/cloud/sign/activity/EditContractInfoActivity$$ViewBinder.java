/*
 * Connects the views of an EditContractInfoActivity layout to its fields and sends their events
 * back to its methods. bind looks up each view by id in source, casts it into the matching target
 * field, and attaches listeners that call checkFocus, onItemClick and OnClick on the same target.
 * unbind clears the fields again, so the activity has to be bound before any of those fields is
 * read.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class EditContractInfoActivity$$ViewBinder<T extends com.zenlevex.cloud.sign.activity.EditContractInfoActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so a layout without one of these ids fails here instead of leaving a
   * null field; the quoted text names the field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.etContractName = finder.castView(finder.findRequiredView(source, R.id.editContractInfo_input_contractName, "field 'etContractName'"), R.id.editContractInfo_input_contractName, "field 'etContractName'");
    // The validity-days field and the reminder-days field share one focus handler. castParam
    // passes the view on as an EditText, and checkFocus then tells the two apart by id.
    view = finder.findRequiredView(source, R.id.editContractInfo_input_validTime, "field 'etValidTime' and method 'checkFocus'");
    target.etValidTime = finder.castView(view, R.id.editContractInfo_input_validTime, "field 'etValidTime'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.checkFocus(finder.<EditText>castParam(p0, "onFocusChange", 0, "checkFocus", 0), p1
        );
      }
    });
    view = finder.findRequiredView(source, R.id.editContractInfo_input_expirationData, "field 'etExpirationData' and method 'checkFocus'");
    target.etExpirationData = finder.castView(view, R.id.editContractInfo_input_expirationData, "field 'etExpirationData'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View p0, boolean p1) {
        target.checkFocus(finder.<EditText>castParam(p0, "onFocusChange", 0, "checkFocus", 0), p1
        );
      }
    });
    view = finder.findRequiredView(source, R.id.contract_info_checkbox_me, "field 'contractInfoCheckboxMe' and method 'onItemClick'");
    target.contractInfoCheckboxMe = finder.castView(view, R.id.contract_info_checkbox_me, "field 'contractInfoCheckboxMe'");
    // The debouncing listener drops clicks that come in quick succession, so a double tap on the
    // self checkbox calls onItemClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
    target.contractInfoCheckboxOrderly = finder.castView(finder.findRequiredView(source, R.id.contract_info_checkbox_orderly, "field 'contractInfoCheckboxOrderly'"), R.id.contract_info_checkbox_orderly, "field 'contractInfoCheckboxOrderly'");
    target.etMailTittle = finder.castView(finder.findRequiredView(source, R.id.editContractInfo_input_mailTittle, "field 'etMailTittle'"), R.id.editContractInfo_input_mailTittle, "field 'etMailTittle'");
    target.etMailContent = finder.castView(finder.findRequiredView(source, R.id.editContractInfo_input_mailContent, "field 'etMailContent'"), R.id.editContractInfo_input_mailContent, "field 'etMailContent'");
    target.listView = finder.castView(finder.findRequiredView(source, R.id.lv_addressee, "field 'listView'"), R.id.lv_addressee, "field 'listView'");
    // The add-recipient view only gets a listener and is not stored, so unbind has nothing to
    // clear for it.
    view = finder.findRequiredView(source, R.id.tv_addAddress, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.OnClick(
            p0
          );
        }
      });
  }

  /**
   * Only the fields are set to null; the listeners set in bind stay attached to their views and
   * still hold target.
   */
  @Override public void unbind(T target) {
    target.etContractName = null;
    target.etValidTime = null;
    target.etExpirationData = null;
    target.contractInfoCheckboxMe = null;
    target.contractInfoCheckboxOrderly = null;
    target.etMailTittle = null;
    target.etMailContent = null;
    target.listView = null;
  }
}
