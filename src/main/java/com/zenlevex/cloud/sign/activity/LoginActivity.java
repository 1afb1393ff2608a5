/*
 * Login screen with three ways in: account and password, face check, and UAF device
 * authentication. Each button handler stores the typed account in the account field, which later
 * callbacks read. A reply with an at token, or a successful onResult, saves the token and account,
 * calls the application's onLogin and opens HomeActivity on a fresh task. The face path queries
 * the account and, when face login is enabled, starts FaceAuthActivity. The UAF path creates the
 * SDK client lazily, binds the device, and runs uafAuth with the returned client data. It then
 * sends the authenticator output together with the saved requestId and token to verifyUafAccount.
 */
package com.zenlevex.cloud.sign.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.zenlevex.cloud.sign.util.UafErrorMessages;
import com.zenlevex.uaf.sdk.FTUAFClientSDK;
import com.zenlevex.uaf.sdk.UAFCallback;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements FaceAuthActivity.AuthResultCallback, SignApi.ResultCallback, UAFCallback {

    @Bind(R.id.login_input_account)
    EditText accountInput;
    @Bind(R.id.login_btn_login)
    Button loginButton;
    String account;
    String password;
    @Bind(R.id.login_input_password)
    EditText passwordInput;
    /**
     * Stays null until onInitResult succeeds; uafVerify uses null to decide whether to start the
     * SDK first.
     */
    FTUAFClientSDK uafClient;
    CloudApplication app;
    /**
     * requestId and token come from the request code 61 reply and are sent back with the UAF
     * result in onUAFResult.
     */
    String requestId;
    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initPage(savedInstanceState, R.layout.activity_login, getString(R.string.app_ui_title_userLogin));
        ButterKnife.bind(this);

        // Fills in the account that AppCache.saveLogin stored on an earlier successful login.
        String savedAccount = AppCache.getString("account");
        if (!TextUtils.isEmpty(savedAccount)) {
            accountInput.setText(savedAccount);
        }
        app = (CloudApplication) getApplication();
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Set after setInputType so the password field uses the default typeface once the input
        // type has been changed.
        passwordInput.setTypeface(Typeface.DEFAULT);
    }

    @OnTextChanged(R.id.login_input_account)
    public void clearAccountInputErrorInfo(CharSequence s, int start, int before, int count) {
        ((TextInputLayout) accountInput.getParent().getParent()).setError(null);
    }

    @OnTextChanged(R.id.login_input_password)
    public void clearPswInputErrorTips(CharSequence s, int start, int before, int count) {
        // Acting only while the field holds focus keeps text set in code from triggering the
        // length tips.
        if (passwordInput.isFocused() && passwordInput.hasFocus()) {
            // Over 20 characters always shows the tip; under 4 shows it only on deletion (count
            // 0). Deleting "abcd" to "abc" shows it, while typing the third character of "abc"
            // clears it.
            if (s.length() > 20) {
                ((TextInputLayout) passwordInput.getParent().getParent()).setError(getString(R.string.app_tips_4_20_pwd));
            } else if (count == 0 && s.length() < 4) {
                ((TextInputLayout) passwordInput.getParent().getParent()).setError(getString(R.string.app_tips_4_20_pwd));
            }else {
                ((TextInputLayout) passwordInput.getParent().getParent()).setError(null);
            }
        }
    }


    @OnClick(R.id.login_btn_login)
    public void doLogin(final Button btn) {
        // The network check comes before validation, so offline taps show only the network toast.
        if (!CommonUtils.isNetworkAvailable(LoginActivity.this)) {
            showToast(getString(R.string.app_tips_networkError));
            return;
        }
        if (validateInput()) {
            // The button stays disabled until the progress dialog is dismissed or onError runs,
            // which blocks a second submit.
            btn.setEnabled(false);
            showProgress(waitingText);
            CommonUtils.hideKeyboard(btn);
            SignApi.doLogin(account, password, this);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loginButton.setEnabled(true);
                }
            });
        }
    }

    @OnClick(R.id.login_btn_faceLogin)
    public void faceVerify(View v) {
        // Face login needs only the account, so the password is neither read nor checked here.
        account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ((TextInputLayout) accountInput.getParent().getParent()).setError(getString(R.string.app_ui_et_pleaseInputEamilOrPhone));
        } else {
            showProgress(waitingText);
            CommonUtils.hideKeyboard(v);
            SignApi.queryEmail(account, this);
        }
    }

    @OnClick(R.id.login_btn_uafLogin)
    public void uafVerify(View v) {
        account = accountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ((TextInputLayout) accountInput.getParent().getParent()).setError(getString(R.string.app_ui_et_pleaseInputEamilOrPhone));
        } else if (uafClient == null) {
            FTUAFClientSDK.initSDK(this, this);
        } else {
            showProgress(waitingText);
            SignApi.bindDevice(account, app.getUdid(), "1", this);
        }
    }

    @OnClick(R.id.login_btn_register)
    public void gotoRegist(View v) {
        startActivity(new Intent(this, RegistActivity.class));
    }

    private boolean validateInput() {
        boolean ret = true;
        account = accountInput.getText().toString();
        password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            accountInput.setError(this.getString(R.string.app_ui_et_pleaseInputEamilOrPhone));
            accountInput.requestFocus();
            ret = false;
        } else if (!account.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")
                && !account.matches("^[1][34578]\\d{9}")) {
            accountInput.setError(this.getString(R.string.app_ui_et_pleaseInputEamilOrPhone));
            accountInput.requestFocus();
            ret = false;
        } else if (TextUtils.isEmpty(password) || password.length() < 4 || password.length() > 20) {
            ((TextInputLayout) passwordInput.getParent().getParent()).setError(getString(R.string.app_tips_4_20_pwd));
            passwordInput.requestFocus();
            ret = false;
        }
        return ret;
    }

    @Override
    public void onResult(boolean success, String msg) {
        dismissProgress();
        if (success) {
            // For a successful face check, msg carries the access token and is stored exactly like
            // the at value in onSuccess2.
            SignApi.accessToken = msg;
            AppCache.saveLogin(account, msg);
            AppCache.init(this, account);
            ((CloudApplication) getApplication()).onLogin();
            Intent i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String msg) {
        dismissProgress();
        // Re-enables the login button for every failing request, including face and UAF ones.
        loginButton.setEnabled(true);
        showToast(msg);
    }

    @Override
    public void onSuccess2(int requestCode, JSONObject data) {
        // The at key is checked before the request code, so any reply carrying it finishes login
        // whichever request produced it.
        if (data.has("at")) {//登录成功
            dismissProgress();
            String at = data.optString("at");
            SignApi.accessToken = at;
            AppCache.saveLogin(account, at);
            AppCache.init(this, account);
            ((CloudApplication) getApplication()).onLogin();
            Intent i = new Intent(this, HomeActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        } else if (requestCode == 41) {//查询人脸状态
            // A missing state field becomes -1 and is treated as an unknown account.
            int state = data.optInt("state", -1);
            if (state == -1) {//账号不存在
                dismissProgress();
                TextInputLayout parent = (TextInputLayout) accountInput.getParent().getParent();
                parent.setError(getString(R.string.server_errorCode_user_noexist));
            } else {
                // A missing faceacstate reads as 0, so it counts as face login not enabled.
                int faceState = data.optInt("faceacstate");
                if (faceState == 0) {//未开通验证
                    dismissProgress();
                    showToast(getString(R.string.app_dialog_tips_notRegFace));
                } else {
                    // The progress dialog is left open here; onResult closes it when the face
                    // check reports back.
                    FaceAuthActivity.start(this, account, 0, 0, null, this);
                }
            }
        } else if (requestCode == 61){
            // The progress dialog remains shown through uafAuth until onUAFResult or onError.
            JSONObject jsondata = data.optJSONObject("jsondata");
            requestId = jsondata.optString("reqid");
            token = jsondata.optString("token");
            String clientData = jsondata.optString("clientdata");
            uafClient.uafAuth(this, clientData);
        }
    }

    @Override
    public void onInitResult(int errorCode, String msg, FTUAFClientSDK sdk) {
        // Only error code 0 keeps the SDK; any other code leaves uafClient null, so the next press
        // tries to start it again.
        if (errorCode == 0) {
            uafClient = sdk;
            showProgress(waitingText);
            SignApi.bindDevice(account, app.getUdid(), "1", this);
        } else {
            showToast(UafErrorMessages.getErrorMessage(errorCode));
        }
    }

    @Override
    public void onUAFResult(int result, String message) {
        // On result 0, message is the authenticator output and is verified together with the
        // stored requestId and token.
        if (result == 0) {
            SignApi.verifyUafAccount(account, requestId, token, message, this);
        } else {
            dismissProgress();
            showToast(UafErrorMessages.getErrorMessage(result));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Replaces the default closing animation with a fade in and fade out.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void resetPwd(View v) {
        Intent i = new Intent(this, PasswordActivity.class);
        i.putExtra("action", 1);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The SDK is released only if initialization succeeded and the client was stored.
        if (uafClient != null) {
            uafClient.release();
        }
    }
}
