/*
 * A dialog docked at the bottom of the screen that verifies the user for a connection and then
 * tells the host through AuthCallback.onAuthSuccess. The authType argument picks the flow: 1 is
 * SMS code entry, 2 hands off to FaceAuthActivity, and 3 or 4 use the UAF client SDK, each with
 * its own layout. Server replies come back to onSuccess2 or onError, keyed by a request type.
 * onResult handles a plain success or failure result. For UAF, initSDK must succeed first. A type
 * 58 reply then supplies clientdata, reqId and token for uafAuth, and a successful UAF response is
 * posted together with that reqId and token.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.CloudApplication;
import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.AppCache;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.UafErrorMessages;
import com.zenlevex.cloud.sign.activity.FaceAuthActivity;
import com.zenlevex.uaf.sdk.FTUAFClientSDK;
import com.zenlevex.uaf.sdk.UAFCallback;

import org.json.JSONObject;

public class AuthFragment extends DialogFragment implements FaceAuthActivity.AuthResultCallback, SignApi.ResultCallback, UAFCallback {


    @Bind(R.id.dialog_auth_errorTips)
    TextView tipsView;
    @Bind(R.id.dialog_auth_progress)
    ProgressBar progressView;
    @Bind(R.id.dialog_auth_smsInput)
    EditText smsInput;
    @Bind(R.id.dialog_auth_smsBtn)
    Button smsButton;
    @Bind(R.id.dialog_auth_authBtn)
    Button authButton;

    /**
     * Picks the layout and the branch onClick takes: 1 is SMS and 2 is face. Any other value takes
     * the UAF branch, and 3 and 4 load the UAF layout.
     */
    private int authType;
    // 连接id
    private int connectionId;

    /**
     * Built by sendSmsCode but started only by a type 47 success in onSuccess2. It is cancelled in
     * onDetach.
     */
    private CountDownTimer smsCountDown;
    private AuthCallback callback;
    /**
     * Set by onInitResult when init succeeds. reqId and token hold the server's values from the
     * type 58 reply until onUAFResult uses them.
     */
    FTUAFClientSDK uafClient;
    String reqId;
    String token;


    public interface AuthCallback {
        void onAuthSuccess();
    }

    /**
     * The keys "authType" and "conId" must match the reads in onCreate(Bundle).
     */
    public static AuthFragment newInstance(int authType, int conId) {
        AuthFragment fragment = new AuthFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("authType", authType);
        bundle.putInt("conId", conId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView ;
        int resId = 0;
        switch (authType) {
            case 1:
                resId = R.layout.fragment_auth_sms;
                break;

            case 2:
                resId = R.layout.fragment_auth_face;
                break;
            // Case 3 falls through into case 4, and both inflate the UAF layout.
            case 3:
                resId = R.layout.fragment_auth_uaf;
            case 4:
                resId = R.layout.fragment_auth_uaf;
                break;

        }

        // Inflated against the window's content frame only for layout parameters. The dialog
        // attaches the returned view.
        Window window = getDialog().getWindow();
        rootView = inflater.inflate(resId, (ViewGroup) window.findViewById(android.R.id.content), false);

        //设置宽高
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置dialog的gravity
        window.setGravity(Gravity.BOTTOM);
        //设置dialog的背景为null
        window.setBackgroundDrawable(null);

        // Binding must come before the checks below, which use tipsView and authButton.
        ButterKnife.bind(this, rootView);
        if (authType == 2) {
            // Face auth is offered only when the cached user's faceacstate is 1. Otherwise the
            // tips show and the auth button is disabled.
            int faceState = AppCache.getUserInfo().optInt("faceacstate");
            if (faceState != 1) {
                tipsView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_auth_errorTips).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_auth_authBtn).setEnabled(false);
            }
        } else if (authType == 3 || authType == 4) {
            int uafState = AppCache.getUserInfo().optInt("uafacstate");
            if (uafState != 1) {
                tipsView.setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_auth_errorTips).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.dialog_auth_authBtn).setEnabled(false);
            } else {
                // The outcome arrives in onInitResult, because this fragment is passed as the
                // callback.
                FTUAFClientSDK.initSDK(getActivity(), this);
            }
        }
        return rootView;
    }


    @Override
    public void onInitResult(int code, String msg, FTUAFClientSDK uafClientSDK) {
        // uafClient is set only on code 0; on any other code it stays null and auth stays off.
        if (code == 0) {
            uafClient = uafClientSDK;
        } else {
            authButton.setEnabled(false);
            tipsView.setTextColor(Color.RED);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(UafErrorMessages.getErrorMessage(code));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without AuthCallback makes attachment fail at once.
        if (context instanceof AuthCallback) {
            callback = (AuthCallback) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAuthCallback");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments come from newInstance. Without them, authType and connectionId both stay
        // 0.
        if (getArguments() != null) {
            authType = getArguments().getInt("authType");
            connectionId = getArguments().getInt("conId");
        }
    }

    @OnTextChanged(R.id.dialog_auth_smsInput)
    public void onTextEdited(CharSequence s, int start, int before, int count) {
        // smsInput sits in the TextInputLayout's own frame. Typing clears the error shown there.
        TextInputLayout til = ((TextInputLayout) smsInput.getParent().getParent());
        til.setError(null);
    }

    @OnClick(R.id.dialog_auth_smsBtn)
    public void sendSmsCode(Button button) {
        // The SMS button stays disabled until a type 47 error re-enables it or the countdown's
        // onFinish does.
        progressView.setVisibility(View.VISIBLE);
        SignApi.deleteRecord(connectionId, this);
        button.setEnabled(false);
        // Counts down 60 seconds in 1 second ticks. It is not started here.
        smsCountDown = new CountDownTimer(60000, 1_000) {
            @Override
            public void onFinish() {
                smsButton.setText(getString(R.string.app_ui_btn_getCode));
                smsButton.setEnabled(true);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division gives whole seconds: 45500 ms shows "45 s".
                String label = millisUntilFinished / 1000 + " s";
                smsButton.setText(label);
            }
        };
    }

    @OnClick(R.id.dialog_auth_authBtn)
    public void onClick(Button button) {
        // The SMS branch needs exactly six characters. A shorter or longer code shows an error on
        // the input's TextInputLayout and sends nothing.
        if (authType == 1) {
            String smsCode = smsInput.getText().toString();
            if (smsCode == null || smsCode.length() != 6) {
                TextInputLayout til = ((TextInputLayout) smsInput.getParent().getParent());
                til.setError(getString(R.string.app_ui_et_pleaseInputRightCode));
                return;
            }
            progressView.setVisibility(View.VISIBLE);
            SignApi.verifyAuthCode(connectionId, smsCode, this);
            button.setEnabled(false);
        } else if (authType == 2) {
            progressView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
            // This fragment is passed as the callback for the face result.
            FaceAuthActivity.start(getActivity(), null, 1, connectionId, null, this);
        } else {
            progressView.setVisibility(View.VISIBLE);
            tipsView.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
            // The auth button is enabled again by onError, by onResult, or by a failed
            // onUAFResult.
            SignApi.unbindDevice(CloudApplication.getInstance().getUdid(), "1", this);
        }
    }

    @Override
    public void onError(int type, int errorCode, String message) {
        // A type 47 failure re-enables the SMS button, and any other failure re-enables the auth
        // button. In both cases the message ends up in tipsView.
        tipsView.setTextColor(Color.RED);
        progressView.setVisibility(View.INVISIBLE);
        if (type == 47) {
            smsButton.setEnabled(true);
            tipsView.setText(message);
        } else {
            tipsView.setVisibility(View.VISIBLE);
            authButton.setEnabled(true);
            tipsView.setText(message);
        }
        tipsView.setText(message);
    }

    @Override
    public void onResult(boolean success, String message) {
        // The auth button is re-enabled even on success, just before the dialog is dismissed.
        authButton.setEnabled(true);
        if (success) {
            callback.onAuthSuccess();
            dismiss();
        } else {
            progressView.setVisibility(View.INVISIBLE);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(message);
        }
    }

    @Override
    public void onSuccess2(int type, JSONObject data) {
        progressView.setVisibility(View.INVISIBLE);
        tipsView.setTextColor(Color.GRAY);
        if (type == 47) {
            // Type 47 starts the countdown that sendSmsCode built.
            smsCountDown.start();
            tipsView.setText(getString(R.string.app_tips_sent));
        } else if (type == 58) {
            // Type 58 keeps reqid and token for onUAFResult and starts the UAF prompt with
            // clientdata.
            JSONObject jsonData = data.optJSONObject("jsondata");
            String clientData = jsonData.optString("clientdata");
            reqId = jsonData.optString("reqid");
            token = jsonData.optString("token");
            uafClient.uafAuth(getActivity(), clientData);
        } else if (type == 59) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(getString(R.string.app_tips_verifySuccess));
            callback.onAuthSuccess();
            dismiss();
        } else {
            // Any other type counts as verified and closes the dialog, the same as type 59.
            tipsView.setText(getString(R.string.app_tips_verifySuccess));
            callback.onAuthSuccess();
            dismiss();
        }
    }

    @Override
    public void onUAFResult(int resultCode, String response) {
        // A zero result code posts the UAF response with the saved reqId and token, and the reply
        // comes back to onSuccess2 or onError.
        if (resultCode == 0) {
            progressView.setVisibility(View.VISIBLE);
            SignApi.authenticateUaf(connectionId, reqId, token, response, this);
        } else {
            tipsView.setTextColor(Color.RED);
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(UafErrorMessages.getErrorMessage(resultCode));
            authButton.setEnabled(true);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the UAF client and cancels any running countdown, so the countdown no longer
        // updates the SMS button after detach.
        if (uafClient != null)
            uafClient.release();
        callback = null;
        if (smsCountDown != null)
            smsCountDown.cancel();
    }

}
