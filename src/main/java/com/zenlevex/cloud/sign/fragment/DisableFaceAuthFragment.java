/*
 * Runs a bottom-anchored dialog that asks for a six-digit code before face authentication is
 * turned off, with a tip that shows the account partly masked. verifyCode checks the length
 * locally and passes account and code to SignApi.checkAuthCode, and this fragment receives the
 * reply: a failure shows the message on the input's TextInputLayout, a success reports true to the
 * listener and closes the dialog. Cancelling reports false instead, and typing clears any error
 * shown.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;

import org.json.JSONObject;

/**
 * 关闭人脸识别服务的验证码弹出框
 */
public class DisableFaceAuthFragment extends DialogFragment implements SignApi.ResultCallback {

    //用户的用户名
    private String account;
    //标题
    private String title;
    //返回值的回调
    private ResultListener listener;
    //验证码输入框
    @Bind(R.id.dialog_disablefaceauth_codeInput)
    TextInputEditText codeInput;

    /**
     * The code field must have a TextInputLayout as its grandparent, since every error path here
     * casts it that way.
     */
    @Override
    public void onError(int requestCode, int errorCode, String msg) {
        ((TextInputLayout) codeInput.getParent().getParent()).setError(msg);
    }

    /**
     * Any success reports acceptance to a set listener and closes the dialog while it is shown.
     */
    @Override
    public void onSuccess2(int what, JSONObject obj) {
        if (listener != null) {
            listener.onResult(true);
        }
        if (isAdded()) {
            dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * title is shown as given; account is masked for display and sent along with the code.
     */
    public static DisableFaceAuthFragment newInstance(String title, String account) {
        DisableFaceAuthFragment fragment = new DisableFaceAuthFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("title");
            account = args.getString("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog must be non-null, so the fragment works only when shown as a dialog.
        Window window = getDialog().getWindow();
        View dialogView = inflater.inflate(R.layout.fragment_disablefaceauth,
                (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        ButterKnife.bind(this, dialogView);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_disablefaceauth_title);
        TextView tipsView = (TextView) dialogView.findViewById(R.id.dialog_disablefaceauth_tips);
        titleView.setText(title);
        String tips = String.format(getString(R.string.app_dialog_tips_sendCode), maskedAccount());
        tipsView.setText(tips);
        return dialogView;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // With the listener dropped, a reply or cancel arriving after detach reports nothing.
        listener = null;
    }

    /**
     * Cancelling by back or an outside touch reports false to a set listener.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @OnTextChanged(R.id.dialog_disablefaceauth_codeInput)
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        ((TextInputLayout) codeInput.getParent().getParent()).setError(null);
    }

    @OnClick(R.id.dialog_disablefaceauth_authBtn)
    public void verifyCode(View view) {
        String code = codeInput.getText().toString();
        if (TextUtils.isEmpty(code)) {//空验证码
            ((TextInputLayout) codeInput.getParent().getParent()).setError(getString(R.string.app_ui_et_pleaseInputCode));
        } else if (code.length() != 6) {//验证码格式不对
            ((TextInputLayout) codeInput.getParent().getParent()).setError(getString(R.string.app_tips_pleaseInputSixCode));
        } else {//验证码校验
            // account comes from the arguments and is null when none were given.
            SignApi.checkAuthCode(account, code, this);
        }
    }

    private String maskedAccount() {
        String masked = null;
        if (!TextUtils.isEmpty(this.account)) {
            int index = this.account.indexOf("@");
            int left = 3;
            int right = index;
            if (index < 0) {
                left = 3;
                right = Math.min(7, this.account.length());
            } else if (index < 4) {
                left = index + 1;
                right = this.account.length();
            }
            char[] maskedAccountChar = this.account.toCharArray();
            for (int i = left; i < right; i++) {
                maskedAccountChar[i] = '*';
            }
            masked = new String(maskedAccountChar);
        }
        return masked;
    }

    /**
     * 验证码校验结果的回调
     */
    public interface ResultListener {
        void onResult(boolean accept);
    }
}
