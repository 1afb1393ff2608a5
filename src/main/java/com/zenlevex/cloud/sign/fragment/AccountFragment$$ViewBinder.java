/*
 * Wires the account screen's layout into an AccountFragment: bind looks up each required view by
 * id, stores it in the matching fragment field, and attaches listeners that forward clicks, focus
 * changes, spinner selections and text edits to the fragment's handler methods. Bind must run
 * after the layout is inflated, and unbind clears every stored view reference afterwards. The
 * address and postcode inputs each get two listeners, a focus one and a text one. The head image,
 * the signature image and the sign button share one click handler, which tells them apart by view
 * id.
 */
package com.zenlevex.cloud.sign.fragment;

import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class AccountFragment$$ViewBinder<T extends AccountFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each required lookup fails with an error naming the field and method when the id is missing
   * from the inflated layout. A layout change without a matching field change therefore breaks
   * binding at once, not later as a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same view serves both as the field value and as the click source, so the description
    // names both uses.
    view = finder.findRequiredView(source, R.id.me_img_photo, "field 'headView' and method 'onImageClick'");
    target.headView = finder.castView(view, R.id.me_img_photo, "field 'headView'");
    // The debouncing listener drops further clicks until the main thread has handled the first, so
    // a fast double tap opens the image menu once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.me_img_sign, "field 'signView' and method 'onImageClick'");
    target.signView = finder.castView(view, R.id.me_img_sign, "field 'signView'");
    // The signature image, and the sign button below, call the same onImageClick as the head
    // image.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
    // These views are only displayed, so they get a field but no listener.
    target.accountName = finder.castView(finder.findRequiredView(source, R.id.account, "field 'accountName'"), R.id.account, "field 'accountName'");
    target.nameView = finder.castView(finder.findRequiredView(source, R.id.account_name, "field 'nameView'"), R.id.account_name, "field 'nameView'");
    target.emailView = finder.castView(finder.findRequiredView(source, R.id.account_email, "field 'emailView'"), R.id.account_email, "field 'emailView'");
    target.phonesnView = finder.castView(finder.findRequiredView(source, R.id.account_phonesn, "field 'phonesnView'"), R.id.account_phonesn, "field 'phonesnView'");
    target.realNameAuth = finder.castView(finder.findRequiredView(source, R.id.fragment_account_realNameAuth, "field 'realNameAuth'"), R.id.fragment_account_realNameAuth, "field 'realNameAuth'");
    target.linearLayoutPhone = finder.castView(finder.findRequiredView(source, R.id.fragment_account_ll_phone, "field 'linearLayoutPhone'"), R.id.fragment_account_ll_phone, "field 'linearLayoutPhone'");
    target.linearLayoutEmail = finder.castView(finder.findRequiredView(source, R.id.fragment_account_ll_email, "field 'linearLayoutEmail'"), R.id.fragment_account_ll_email, "field 'linearLayoutEmail'");
    target.linearLayoutRealNameAuth = finder.castView(finder.findRequiredView(source, R.id.fragment_account_ll_realNameAuth, "field 'linearLayoutRealNameAuth'"), R.id.fragment_account_ll_realNameAuth, "field 'linearLayoutRealNameAuth'");
    view = finder.findRequiredView(source, R.id.me_input_idcard, "field 'IDCardInput' and method 'checkFocus'");
    target.IDCardInput = finder.castView(view, R.id.me_input_idcard, "field 'IDCardInput'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(android.view.View p0, boolean p1) {
        // castParam turns the focused View into the EditText that checkFocus expects. The ID-card,
        // address and postcode inputs all share this one focus handler.
        target.checkFocus(finder.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "checkFocus", 0), p1);
      }
    });
    view = finder.findRequiredView(source, R.id.account_country_spinner, "field 'countrySpinner' and method 'onItemClick'");
    target.countrySpinner = finder.castView(view, R.id.account_country_spinner, "field 'countrySpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(AdapterView<?> p0, android.view.View p1, int p2,
          long p3) {
        target.onItemClick(p0, p1, p2, p3);
      }

      // An empty handler for a cleared selection, so the fragment keeps its last country index.
      @Override public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.me_input_address, "field 'addressInput', method 'checkFocus', and method 'checkInputValue'");
    target.addressInput = finder.castView(view, R.id.me_input_address, "field 'addressInput'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(android.view.View p0, boolean p1) {
        target.checkFocus(finder.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "checkFocus", 0), p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(android.text.Editable p0) {
        // Only the after-change callback is forwarded, with the Editable passed on as a
        // CharSequence; the other two callbacks do nothing.
        target.checkInputValue(finder.<java.lang.CharSequence>castParam(p0, "afterTextChanged", 0, "checkInputValue", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.me_input_postno, "field 'postCodeInput', method 'checkFocus', and method 'checkInputValue'");
    target.postCodeInput = finder.castView(view, R.id.me_input_postno, "field 'postCodeInput'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(android.view.View p0, boolean p1) {
        target.checkFocus(finder.<android.widget.EditText>castParam(p0, "onFocusChange", 0, "checkFocus", 0), p1);
      }
    });
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(android.text.Editable p0) {
        target.checkInputValue(finder.<java.lang.CharSequence>castParam(p0, "afterTextChanged", 0, "checkInputValue", 0));
      }
    });
    // The save button's click reaches submit, which checks the input before anything is sent.
    view = finder.findRequiredView(source, R.id.me_btn_save, "field 'saveButton' and method 'submit'");
    target.saveButton = finder.castView(view, R.id.me_btn_save, "field 'saveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit(p0);
      }
    });
    target.sealsPager = finder.castView(finder.findRequiredView(source, R.id.fragment_account_viewpager, "field 'sealsPager'"), R.id.fragment_account_viewpager, "field 'sealsPager'");
    target.scrollView = finder.castView(finder.findRequiredView(source, R.id.fragment_account_scrollView, "field 'scrollView'"), R.id.fragment_account_scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.fragment_account_btn_sign, "field 'signBtn' and method 'onImageClick'");
    target.signBtn = finder.castView(view, R.id.fragment_account_btn_sign, "field 'signBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onImageClick(p0);
      }
    });
  }

  /**
   * Drops every view reference taken in bind so the fragment stops holding the old view tree.
   * Listeners attached to those views are not removed here.
   */
  @Override public void unbind(T target) {
    target.headView = null;
    target.signView = null;
    target.accountName = null;
    target.nameView = null;
    target.emailView = null;
    target.phonesnView = null;
    target.realNameAuth = null;
    target.linearLayoutPhone = null;
    target.linearLayoutEmail = null;
    target.linearLayoutRealNameAuth = null;
    target.IDCardInput = null;
    target.countrySpinner = null;
    target.addressInput = null;
    target.postCodeInput = null;
    target.saveButton = null;
    target.sealsPager = null;
    target.scrollView = null;
    target.signBtn = null;
  }
}
