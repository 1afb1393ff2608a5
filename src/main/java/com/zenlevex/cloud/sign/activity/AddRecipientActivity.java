/*
 * Collects one signing recipient and returns it to the caller as a SignerRecord. Intent extras
 * prefill the name, account and phone fields, and a contact list fetched through SignApi lets a
 * tapped row overwrite them. Two spinners set signWay and authWay. Pressing the toolbar menu item
 * runs validateInput, and only when it passes is the record built, returned with RESULT_OK and the
 * screen finished.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnItemSelected;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.adapter.LinkmanAdapter;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.JsonUtils;
import com.zenlevex.cloud.sign.model.Signer;
import com.zenlevex.cloud.sign.model.SignerRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddRecipientActivity extends BaseActivity {

    @Bind(R.id.addRecipient_input_name) EditText nameInput;
    @Bind(R.id.addRecipient_input_account) EditText accountInput;
    @Bind(R.id.addRecipient_input_phone) EditText phoneInput;
    @Bind(R.id.recipient_listview) ListView recipientListView;
    @Bind(R.id.recipient_tv_list) TextView recipientTvList;
    private String name, account, phone;
    /**
     * signWay is the sign-way spinner position; authWay is the auth-way position plus one, with
     * position 2 stored as 4. Both defaults apply until a spinner reports a selection.
     */
    private int signWay = 0, authWay = 1;
    SignerRecord recipient;
    private List<Signer> recipients;

    LinkmanAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initPage(savedInstanceState, R.layout.activity_add_recipient,
                getString(R.string.app_ui_title_addRecipient));
        ButterKnife.bind(this);

        setMenuItem(getString(R.string.app_ui_menu_ok));

        recipients = new ArrayList<>();
        // The adapter wraps this same list object, so appending to recipients and then calling
        // notifyDataSetChanged updates the list view.
        adapter = new LinkmanAdapter(AddRecipientActivity.this, recipients);

        Intent intent = getIntent();
        // For the caller's own record, a missing real name only raises a toast; the fields are
        // still filled from whatever extras exist.
        if("oneself".equals(intent.getStringExtra("recipientType"))) {
            if(TextUtils.isEmpty(intent.getStringExtra("realName"))) {
                showToast(getString(R.string.app_tips_getInfoError));
            }
        }
        nameInput.setText(intent.getStringExtra("realName"));
        // The account field prefers the email extra and falls back to the phone extra, the same
        // rule the row-click handler uses for a Signer.
        if (TextUtils.isEmpty(intent.getStringExtra("email"))) {
            accountInput.setText(intent.getStringExtra("phone"));
        } else {
            accountInput.setText(intent.getStringExtra("email"));
        }
        phoneInput.setText(intent.getStringExtra("phone"));
        recipientListView.setAdapter(adapter);
        recipientListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View v, int position,
                                            long id) {
                        Signer signer = recipients.get(position);
                        nameInput.setText(signer.name);
                        if (TextUtils.isEmpty(signer.email)) {
                            accountInput.setText(signer.phoneSn);
                        } else {
                            accountInput.setText(signer.email);
                        }
                        phoneInput.setText(signer.phoneSn);
                    }
                });
        loadRecipients();
    }

    /**
     * Reads and trims the three fields into name, account and phone, then checks them in order and
     * stops at the first failure, marking that field with an error. The account must match the
     * email pattern or an 11-digit mobile pattern that starts with 1 followed by 3, 4, 5, 7 or 8,
     * for example 13812345678. Only the two accepting branches return true.
     */
    private boolean validateInput() {

        name = nameInput.getText().toString().trim();
        account = accountInput.getText().toString().trim();
        phone = phoneInput.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            nameInput.setError(getString(R.string.app_ui_et_pleaseInputUsername));
            nameInput.requestFocus();
        } else if (CommonUtils.containsEmoji(name)) {
            ((TextInputLayout) nameInput.getParent().getParent()).setError(getString(R.string.app_tips_noSupportSpechars));
        } else if (TextUtils.isEmpty(account)) {
                accountInput.setError(getString(R.string.app_ui_et_pleaseInputAccount));
                accountInput.requestFocus();
        } else if (account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}") || account.matches("^[1][34578]\\d{9}")) {
            // An email account with a non-empty phone also requires the phone to match the mobile
            // pattern.
            if (account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}") && !TextUtils.isEmpty(phone)) {
                if (!phone.matches("^[1][34578]\\d{9}")) {
                    phoneInput.setError(getString(R.string.app_dialog_tips_phoneFormatError));
                    phoneInput.requestFocus();
                } else {
                    if (signWay == 0) {
                        if (authWay == 1 && TextUtils.isEmpty(phone)) {
                            if (account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
                                phoneInput.setVisibility(View.VISIBLE);
                                phoneInput.setError(getString(R.string.app_ui_et_pleaseInputPhone));
                                phoneInput.requestFocus();
                                return false;
                            } else {
                                phone = account;
                            }
                        }
                    } else {
                        authWay = 0;
                    }
                    return true;
                }
            } else {
                // With signWay 0, authWay 1 and an empty phone, a mobile-number account becomes
                // the phone, while an email account is rejected and the phone field is shown and
                // focused.
                if (signWay == 0) {
                    if (authWay == 1 && TextUtils.isEmpty(phone)) {
                        if (account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
                            phoneInput.setVisibility(View.VISIBLE);
                            phoneInput.setError(getString(R.string.app_ui_et_pleaseInputPhone));
                            phoneInput.requestFocus();
                            return false;
                        } else {
                            phone = account;
                        }
                    }
                } else {
                    // Any other signing way forces authWay to 0 in the returned record.
                    authWay = 0;
                }
                return true;
            }
        } else {
            accountInput.setError(getString(R.string.app_ui_et_pleaseInputEamilOrPhone));
            accountInput.requestFocus();
        }
        return false;
    }

    @Override
    protected void onMenuAction(){
        // validateInput writes name, account, phone and possibly authWay, so the record is built
        // from those fields after it returns.
        if(validateInput()){
            recipient = new SignerRecord(name, account, phone, signWay, authWay);
            Intent i = new Intent();
            i.putExtra("recipient", recipient);
            setResult(RESULT_OK, i);
            finish();
        }
    }

    @Override
    protected void navigateBack() {
        // Reports cancellation with no data before the base class finishes the activity.
        setResult(RESULT_CANCELED, null);
        super.navigateBack();
    }

    @OnItemSelected({R.id.addRecipient_spinner_authWay, R.id.addRecipient_spinner_signWay})
    public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
        // Both spinners share this handler, so the parent's id decides which value changes.
        if (parent.getId() == R.id.addRecipient_spinner_signWay) {
            this.signWay = position;
            View v = findViewById(R.id.addRecipient_layout_authType);
            v.setVisibility(((signWay == 0) ? View.VISIBLE : View.GONE));
        } else if (parent.getId() == R.id.addRecipient_spinner_authWay) {
            // Positions map to 1, 2 and 3, and a 3 is then stored as 4, so position 2 gives
            // authWay 4.
            authWay = position + 1;
            if (authWay == 1) {
                account = accountInput.getText().toString();
                // With authWay 1, a mobile-number account is copied into the phone field, which is
                // then locked so the two stay equal.
                if (account.matches("^[1][34578]\\d{9}")) {
                    phoneInput.setText(account);
                    phone = account;
                    phoneInput.setEnabled(false);
                }
            } else if (authWay == 3) {
                authWay = 4;
            }
        }
    }

    @OnTextChanged(R.id.addRecipient_input_account)
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        account = accountInput.getText().toString();

        // A change that leaves authWay 1 and a full mobile number mirrors it into the locked phone
        // field; other text re-enables the phone field without clearing it.
        if (authWay == 1 && account.matches("^[1][34578]\\d{9}")) {
            phoneInput.setText(account);
            phoneInput.setEnabled(false);
        } else {
            phoneInput.setEnabled(true);
        }
    }

    public void loadRecipients() {
        // Each linkmanlist entry becomes a Signer appended to recipients; an empty array shows the
        // empty-list label instead.
        SignApi.listPage(0,0,new SignApi.ResultCallback() {
            @Override
            public void onSuccess2(int serviceId, JSONObject data) {
                JSONArray linkmanList = JsonUtils.getJsonArray(data, "linkmanlist");
                if(linkmanList.length() != 0) {
                    for (int i = 0; i < linkmanList.length(); i++) {
                        Signer s = Signer.fromJson(linkmanList.optJSONObject(i));
                        recipients.add(s);
                    }
                    adapter.notifyDataSetChanged();
                }else{
                    recipientTvList.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onError(int serviceId, int code, String msg) {
                showToast(msg);
            }
        });
    }
}
