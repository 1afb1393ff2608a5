/*
 * Generated ButterKnife binder for SettingsFragment. bind() looks up each view the fragment needs
 * in the inflated layout, stores the four widget fields on the fragment, and attaches click
 * listeners that call the fragment's handler methods. unbind() clears those four fields again. The
 * fragment calls ButterKnife.bind in onCreateView, and that call reaches this class.
 */
package com.zenlevex.cloud.sign.fragment;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class SettingsFragment$$ViewBinder<T extends com.zenlevex.cloud.sign.fragment.SettingsFragment> implements ViewBinder<T> {
  /**
   * Each required lookup fails with an error if its id is missing from the layout; the quoted text
   * names the field or method and is used only in that error message. The local view variable is
   * reused, so each listener is attached to the view that was just looked up.
   */
  @Override
  public void bind(final Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.settings_list_otpcode, "field 'otpView'");
    target.otpView = finder.castView(view, R.id.settings_list_otpcode, "field 'otpView'");
    view = finder.findRequiredView(source, R.id.settings_checkbox_otp, "field 'otpCheckbox' and method 'enableOrCloseOtp'");
    target.otpCheckbox = finder.castView(view, R.id.settings_checkbox_otp, "field 'otpCheckbox'");
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap reaches enableOrCloseOtp
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          // castParam turns the clicked View into the CheckBox parameter the handler declares; the
          // strings and indexes only label a failed cast.
          target.enableOrCloseOtp(
            finder.<android.widget.CheckBox>castParam(p0, "doClick", 0, "enableOrCloseOtp", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_checkbox_face, "field 'faceCheckBox' and method 'onCheckBoxClicked'");
    target.faceCheckBox = finder.castView(view, R.id.settings_checkbox_face, "field 'faceCheckBox'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onCheckBoxClicked(
            finder.<android.widget.CheckBox>castParam(p0, "doClick", 0, "onCheckBoxClicked", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_checkbox_uaf, "field 'uafCheckBox' and method 'onCheckBoxUAFClicked'");
    target.uafCheckBox = finder.castView(view, R.id.settings_checkbox_uaf, "field 'uafCheckBox'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onCheckBoxUAFClicked(
            finder.<android.widget.CheckBox>castParam(p0, "doClick", 0, "onCheckBoxUAFClicked", 0)
          );
        }
      });
    // The logout button is bound only to a method, so the fragment keeps no field for it.
    view = finder.findRequiredView(source, R.id.settings_btn_logout, "method 'logout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.logout(
            p0
          );
        }
      });
    // All five list rows share onItemClick, which tells them apart by view id.
    view = finder.findRequiredView(source, R.id.settings_list_dateformat, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_list_faq, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_list_license, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_list_password, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
    view = finder.findRequiredView(source, R.id.settings_list_face, "method 'onItemClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onItemClick(
            p0
          );
        }
      });
  }

  /**
   * Only the four fields are nulled; the click listeners stay attached to the views.
   */
  @Override
  public void unbind(T target) {
    target.otpView = null;
    target.otpCheckbox = null;
    target.faceCheckBox = null;
    target.uafCheckBox = null;
  }
}
