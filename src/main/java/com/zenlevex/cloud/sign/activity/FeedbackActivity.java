/*
 * Collects feedback text, checks it as the user types and again on submit, and sends it to the
 * server through SignApi. Both checks reject emoji and text over 1000 characters, and show the
 * message on the TextInputLayout two parents above the input. Submit also rejects empty text. A
 * successful send thanks the user and closes the screen; a failure shows the server's message.
 * Both replies dismiss the progress shown on submit.
 */
package com.zenlevex.cloud.sign.activity;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements SignApi.ResultCallback {
    /**
     * Filled by ButterKnife.bind in onCreate, so it is null before that call and after unbind.
     */
    @Bind(R.id.suggestion_input)
    EditText feedbackInput;

    @Override
    public void onError(int reqId, int code, String msg) {
        // The progress shown by onMenuAction is dismissed first, whatever the error, so the screen
        // stays usable and the user can retry.
        dismissProgress();
        showToast(msg);
    }

    @Override
    public void onSuccess2(int reqId, JSONObject obj) {
        dismissProgress();
        showToast(getString(R.string.app_tips_thanksForFeedback));
        finish();
    }

    /*Handle the submit button: validate the input and send the feedback to the server.*/
    @Override
    public void onMenuAction() {
        // The checks run in a fixed order: empty text, then emoji, then length. For example, 1001
        // characters gives the thousand-word message, while exactly 1000 passes and is sent.
        Editable ed=feedbackInput.getText();
        if (TextUtils.isEmpty(ed)){
            ((TextInputLayout)feedbackInput.getParent().getParent()).
                    setError(getString(R.string.app_ui_et_pleaseBirefyDescribe));
        }else if (CommonUtils.containsEmoji(ed.toString())){
            ((TextInputLayout)feedbackInput.getParent().getParent()).
                    setError(getString(R.string.app_tips_noSupportSpechars));
        }else if(ed.length()>1000){
            ((TextInputLayout)feedbackInput.getParent().getParent()).
                    setError(getString(R.string.app_tips_aThousandWords));
        }else {
            // The progress stays up until onSuccess2 or onError dismisses it.
            showProgress(waitingText);
            SignApi.sendFeedback(ed.toString(),this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initPage sets the layout, so it must run before ButterKnife.bind looks up the input
        // view.
        super.initPage(savedInstanceState,R.layout.activity_feedback,
                getString(R.string.app_ui_title_feedback));
        setMenuItem(getString(R.string.app_ui_menu_submit));
        ButterKnife.bind(this);
    }

    /*Check the input content, its length must not be more than 1000*/
    @OnTextChanged(R.id.suggestion_input)
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //验证输入的字符
        if (CommonUtils.containsEmoji(s.toString())){
                ((TextInputLayout)feedbackInput.getParent().getParent()).
                    setError(getString(R.string.app_tips_noSupportSpechars));
        }else {
            //验证输入的字数
            if (s.length()>1000){
                ((TextInputLayout)feedbackInput.getParent().getParent()).
                        setError(getString(R.string.app_tips_aThousandWords));
            }else {
                ((TextInputLayout)feedbackInput.getParent().getParent()).setError(null);
            }
        }
    }
}
