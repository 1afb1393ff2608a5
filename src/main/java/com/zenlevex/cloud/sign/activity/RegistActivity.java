package com.zenlevex.cloud.sign.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;

import org.json.JSONObject;

/**
 * Registers an account (e-mail or phone number) with a name and a password, then goes back to the
 * login screen.
 */
public class RegistActivity extends BaseActivity implements SignApi.ResultCallback {

    EditText accountInput;
    EditText nameInput;
    EditText passwordInput;
    EditText confirmInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_regist, getString(R.string.app_ui_title_regist));
        accountInput = (EditText) findViewById(R.id.regist_input_account);
        nameInput = (EditText) findViewById(R.id.regist_input_name);
        passwordInput = (EditText) findViewById(R.id.regist_input_password);
        confirmInput = (EditText) findViewById(R.id.regist_input_confirm);
        findViewById(R.id.regist_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegist(v);
            }
        });
    }

    public void doRegist(View btn) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.app_tips_networkError));
            return;
        }
        String account = accountInput.getText().toString();
        String name = nameInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        // The same account and password rules as the login screen; only the first failing check shows.
        if (!account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                && !account.matches("^[1][34578]\\d{9}")) {
            showError(accountInput, R.string.app_ui_et_pleaseInputEamilOrPhone);
        } else if (TextUtils.isEmpty(name)) {
            showError(nameInput, R.string.app_tips_pleaseInputName);
        } else if (password.length() < 4 || password.length() > 20) {
            showError(passwordInput, R.string.app_tips_4_20_pwd);
        } else if (!password.equals(confirmInput.getText().toString())) {
            showError(confirmInput, R.string.app_tips_pwdNotSame);
        } else {
            showProgress(waitingText);
            CommonUtils.hideKeyboard(btn);
            SignApi.register(account, name, password, this);
        }
    }

    private void showError(EditText input, int tipId) {
        ((TextInputLayout) input.getParent().getParent()).setError(getString(tipId));
        input.requestFocus();
    }

    @Override
    public void onError(int requestCode, int errorCode, String msg) {
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void onSuccess2(int requestCode, JSONObject data) {
        dismissProgress();
        showToast(getString(R.string.app_tips_registSucceed));
        // Back to the login screen: the one below is brought forward, else a new one opens.
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
}
