package com.zenlevex.cloud.sign.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.ResultCodes;

import org.json.JSONObject;

/**
 * With action 1 (from the login screen) a forgotten password is reset by a code sent to the
 * account; otherwise (from the settings) the logged-in user changes it, giving the old one.
 */
public class PasswordActivity extends BaseActivity implements SignApi.ResultCallback {

    EditText accountInput;
    EditText codeInput;
    EditText oldPasswordInput;
    EditText passwordInput;
    boolean forgotten;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        forgotten = getIntent().getIntExtra("action", 0) == 1;
        initPage(savedInstanceState, R.layout.activity_password,
                getString(forgotten ? R.string.app_ui_title_forgetPwd : R.string.app_ui_title_changePwd));
        accountInput = (EditText) findViewById(R.id.password_input_account);
        codeInput = (EditText) findViewById(R.id.password_input_code);
        oldPasswordInput = (EditText) findViewById(R.id.password_input_old);
        passwordInput = (EditText) findViewById(R.id.password_input_new);
        // Each way shows only its own fields.
        if (forgotten) {
            ((View) oldPasswordInput.getParent().getParent()).setVisibility(View.GONE);
        } else {
            ((View) accountInput.getParent().getParent()).setVisibility(View.GONE);
            findViewById(R.id.password_layout_code).setVisibility(View.GONE);
        }
        findViewById(R.id.password_btn_getCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCode(v);
            }
        });
        findViewById(R.id.password_btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
    }

    private boolean checkAccount(String account) {
        if (!account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                && !account.matches("^[1][34578]\\d{9}")) {
            showError(accountInput, R.string.app_ui_et_pleaseInputEamilOrPhone);
            return false;
        }
        return true;
    }

    public void getCode(View btn) {
        String account = accountInput.getText().toString();
        if (checkAccount(account)) {
            showProgress(waitingText);
            // Purpose 4: a code for resetting the password.
            SignApi.sendEmailCode(account, 4, this);
        }
    }

    public void submit(View btn) {
        if (!CommonUtils.isNetworkAvailable(this)) {
            showToast(getString(R.string.app_tips_networkError));
            return;
        }
        String account = accountInput.getText().toString();
        String code = codeInput.getText().toString().trim();
        String oldPassword = oldPasswordInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (forgotten && !checkAccount(account)) {
            return;
        }
        if (forgotten && TextUtils.isEmpty(code)) {
            showError(codeInput, R.string.app_tips_pleaseInputAuthCode);
        } else if (!forgotten && (oldPassword.length() < 4 || oldPassword.length() > 20)) {
            showError(oldPasswordInput, R.string.app_tips_4_20_pwd);
        } else if (password.length() < 4 || password.length() > 20) {
            showError(passwordInput, R.string.app_tips_4_20_pwd);
        } else {
            showProgress(waitingText);
            CommonUtils.hideKeyboard(btn);
            if (forgotten) {
                SignApi.resetPassword(account, code, password, this);
            } else {
                SignApi.changePassword(oldPassword, password, this);
            }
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
        if (requestCode == ResultCodes.REQUEST_SEND_CODE) {
            showToast(getString(R.string.app_tips_authCodeSent));
        } else {
            // Done: back to the screen that opened this one.
            showToast(getString(forgotten ? R.string.app_tips_resetPwdSucceed : R.string.app_tips_changePwdSucceed));
            finish();
        }
    }
}
