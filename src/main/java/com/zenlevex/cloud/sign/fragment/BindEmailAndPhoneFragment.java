/*
 * Runs a bottom-anchored dialog for binding an email address or phone number. getAuthCode
 * validates the entry for bindType, requests a code and starts a 60-second cooldown on the
 * get-code button; onAuthBtnClicked then submits the six-digit code. Both replies come back to
 * this fragment as the SignApi callback: onError restores the button after a failed send, and
 * onSuccess2 passes the entered text to the listener once the code is accepted. inputText links
 * the two clicks and is non-empty only after an entry passed validation.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.BaseActivity;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.ResultCodes;

import org.json.JSONObject;

/**
 * 绑定Email或是手机弹出框
 */
public class BindEmailAndPhoneFragment extends DialogFragment implements SignApi.ResultCallback{

    /**
     * Pass bindType 1 for email; any other value is treated as phone.
     */
    public static BindEmailAndPhoneFragment newInstance(int bindType, String account){
        BindEmailAndPhoneFragment fragment = new BindEmailAndPhoneFragment();
        Bundle args = new Bundle();
        args.putInt("bindType", bindType);
        args.putString("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    @Bind(R.id.dialog_bind_bindInput)
    EditText bindInput;//绑定输入框
    @Bind(R.id.dialog_bind_codeInput)
    EditText codeInput;//验证码输入框
    @Bind(R.id.dialog_bind_progress)
    ProgressBar progress;//请求授权码时的等待
    @Bind(R.id.dialog_bind_getCodeBtn)
    Button getCodeBtn;//获取验证码按钮
    /**
     * Counts down 60 seconds in one-second ticks; cancel does not call onFinish, so code that
     * cancels must restore the button itself.
     */
    CountDownTimer codeTimer = new CountDownTimer(60*1000,1000) {//获取验证码按钮的倒计时
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division drops the fraction, so 45900 ms left shows "45 s".
            getCodeBtn.setText(millisUntilFinished/1000+" s");
        }

        @Override
        public void onFinish() {
            getCodeBtn.setText(getString(R.string.app_ui_btn_getCode));
            getCodeBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            getCodeBtn.setEnabled(true);
        }
    };
    private int bindType;//绑定类型，手机或者email
    private String account;
    /**
     * Holds the last entry that passed validation and is reset to null when validation fails;
     * onAuthBtnClicked refuses to verify while it is empty.
     */
    private String inputText;

    private BindListener listener;

    @Override
    public void onError(int requestCode, int errorCode, String msg) {
        // A reply after the dialog has closed has nothing left to show.
        if (!isAdded()) {
            return;
        }
        ((BaseActivity)getActivity()).showToast(msg);
        if (requestCode == ResultCodes.REQUEST_SEND_CODE) {//发送验证码失败后，把获取验证码按钮的状态恢复回来
            codeTimer.cancel();
            // The input was locked when the send started and is unlocked so the user can correct
            // it and try again.
            bindInput.setEnabled(true);
            getCodeBtn.setEnabled(true);
            getCodeBtn.setTextColor(getResources().getColor(R.color.colorPrimary));
            getCodeBtn.setText(getString(R.string.app_ui_btn_getCode));
        }
    }

    /**
     * Any code other than REQUEST_SEND_CODE counts as a successful verify. The listener must be
     * set by then, because onBound is called with no null check; a dialog already closed is not
     * dismissed again.
     */
    @Override
    public void onSuccess2(int requestCode, JSONObject obj) {
        progress.setVisibility(View.GONE);
        if (ResultCodes.REQUEST_SEND_CODE == requestCode) {//验证码发送成功
            getCodeBtn.setEnabled(false);
        } else {//验证码也验证成功
            String bindInfo = bindInput.getText().toString();
            listener.onBound(bindType,bindInfo);
            if (isAdded()) {
                dismiss();
            }
        }
    }

    public void setListener(BindListener listener){
        this.listener = listener;
    }

    @OnClick(R.id.dialog_bind_getCodeBtn)
    public void getAuthCode(View view){
        inputText = bindInput.getText().toString();
        if (!TextUtils.isEmpty(inputText)) {
            if (bindType == 1){
                if (!inputText.matches("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}")) {
                    bindInput.setError(getString(R.string.app_dialog_tips_emailFormatError));
                    inputText = null;
                    return;
                }
            }else{
                // Phone: exactly 11 digits, a 1 and then one of 3, 4, 5, 7 or 8, so 13912345678
                // matches and 12912345678 does not.
                if (!inputText.matches("^[1][34578]\\d{9}")) {
                    bindInput.setError(getString(R.string.app_dialog_tips_phoneFormatError));
                    inputText = null;
                    return;
                }
            }
            // The input is locked and the button greyed and disabled before the reply arrives, so
            // no second send can start until the countdown ends or the send fails.
            bindInput.setEnabled(false);
            // Both bind types go through sendEmailCode with the validated text and type 3; the
            // reply arrives at onError or onSuccess2.
            SignApi.sendEmailCode(inputText, 3, this);
            getCodeBtn.setTextColor(Color.GRAY);
            getCodeBtn.setEnabled(false);
            codeTimer.start();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @OnClick(R.id.dialog_bind_authBtn)
    public void onAuthBtnClicked(View view) {
        String code = codeInput.getText().toString();
        // An empty inputText means no valid entry has been sent yet; an empty code field is
        // ignored without any error shown.
        if (TextUtils.isEmpty(inputText)){
            bindInput.setError(getString(R.string.app_dialog_tips_pleasegetCodeFirst));
        }else if (!TextUtils.isEmpty(code)) {
            if (code.length() != 6) {
                codeInput.setError(getString(R.string.app_dialog_tips_codeFormatError));
            } else {
                SignApi.verifyEmailCode(inputText,code, this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args!=null){
            // getInt gives 0 when the key is absent, and bindType stays 0 with no arguments at
            // all; both select the phone branch.
            bindType = args.getInt("bindType");
            account = args.getString("account");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
                             Bundle savedInstanceState) {
        // getDialog must be non-null here, so the fragment only works when shown as a dialog.
        Window window = getDialog().getWindow();
        View dialogView = inflater.inflate(R.layout.fragment_bindemail,
                (ViewGroup) window.findViewById(android.R.id.content), false);
        // Full width, content height, pinned to the bottom, with the window background removed so
        // only the layout's own background shows.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, 
                WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        ButterKnife.bind(this,dialogView);
        TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_bind_title);
        EditText editText = (EditText) dialogView.findViewById(R.id.dialog_bind_bindInput);
        // The bind input must sit in a TextInputLayout, whose inner frame is its parent, or the cast
        // to set its hint fails.
        if (bindType == 1){
            titleView.setText(R.string.app_ui_text_show_boundEmail);
            ((TextInputLayout)editText.getParent().getParent()).setHint(getString(R.string.app_ui_et_pleaseInputEamil));
        }else{
            titleView.setText(R.string.app_ui_text_show_boundPhone);
            ((TextInputLayout)editText.getParent().getParent()).setHint(getString(R.string.app_ui_et_pleaseInputPhone));
        }
        return dialogView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops a running countdown so its ticks no longer touch the button once the fragment has
        // left.
        codeTimer.cancel();
        codeTimer = null;
    }
    
    public interface BindListener{
        void onBound(int type,String info);
    }
}
