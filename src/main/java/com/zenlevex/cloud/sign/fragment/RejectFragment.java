/*
 * A dialog pinned to the bottom of the screen that collects a rejection reason for the item
 * identified by conId and sends it with SignApi.rejectItem, getting the outcome back through
 * ResultCallback. The host must implement OnRejectCallback, or onAttach throws. The calls run in
 * this order: newInstance stores conId, onCreate reads it back, onCreateView binds the views, and
 * rejectSign submits. A success calls the host's onRejected and dismisses the dialog. An error
 * shows the message on the input's TextInputLayout, and either result hides the progress bar that
 * rejectSign showed.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.cache.SignApi;
import com.zenlevex.cloud.sign.util.CommonUtils;

import org.json.JSONObject;

public class RejectFragment extends DialogFragment implements SignApi.ResultCallback {

    /**
     * Identifier of the item being rejected, read from the arguments in onCreate and passed
     * unchanged to SignApi.rejectItem.
     */
    private int conId;
    private OnRejectCallback callback;
    @Bind(R.id.dialog_reject_input) EditText rejectInput;
    @Bind(R.id.dialog_reject_progress) ProgressBar progressView;

    public static RejectFragment newInstance(int conId){
        RejectFragment fragment = new RejectFragment();
        Bundle args = new Bundle();
        args.putInt("conId", conId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is made full width and content height and placed at the bottom with its
        // background drawable removed, so only the inflated layout is visible.
        Window window = getDialog().getWindow();
        ViewGroup vg = (ViewGroup) window.findViewById(android.R.id.content);
        // The window's content view is passed as parent with attachToRoot false, so layout params
        // resolve against it without the view being added twice.
        View view = inflater.inflate(R.layout.fragment_reject, vg, false);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onError(int type, int errcode, String errMess) {
        // The error text goes into the same slot the input validation uses; the cast assumes the
        // EditText sits two levels below a TextInputLayout in the layout.
        progressView.setVisibility(View.INVISIBLE);
        ((TextInputLayout) rejectInput.getParent().getParent()).setError(errMess);
    }

    @Override
    public void onSuccess2(int type, JSONObject data) {
        progressView.setVisibility(View.INVISIBLE);
        // callback is null after onDetach, so a result arriving once the host is gone only
        // dismisses.
        if(callback != null) callback.onRejected();
        dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof OnRejectCallback)
            callback = (OnRejectCallback) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnRejectCallback");
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // When getArguments() returns null, conId keeps its default 0.
        if(getArguments() != null){
            conId = getArguments().getInt("conId");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a late SignApi result cannot call into a detached host.
        callback = null;
    }

    @OnTextChanged(R.id.dialog_reject_input)
    public void onTextChanged(CharSequence input, int start, int before, int count) {
        // The whole text is rechecked on every change, so typing also clears an earlier
        // empty-reason or server error once no emoji remains.
        if(CommonUtils.containsEmoji(input.toString()))
            ((TextInputLayout) rejectInput.getParent().getParent()).setError(
                    getString(R.string.app_tips_noSupportSpechars));
        else
            ((TextInputLayout) rejectInput.getParent().getParent()).setError(null);
    }

    @OnClick(R.id.dialog_reject_okBtn)
    public void rejectSign(Button v) {
        String rejectReason = rejectInput.getText().toString();
        // An empty reason is not sent: "" has length 0 and stops here, while a single space has
        // length 1 and passes this check.
        if(rejectReason == null || rejectReason.length()<1){
            ((TextInputLayout) rejectInput.getParent().getParent()).setError(
                    getString(R.string.app_ui_et_pleaseInputRejectReason));
            return;
        }
        if (CommonUtils.containsEmoji(rejectReason)) {
            ((TextInputLayout) rejectInput.getParent().getParent()).setError(
                    getString(R.string.app_tips_noSupportSpechars));
            return;
        }
        // The progress bar stays visible until onError or onSuccess2 hides it.
        progressView.setVisibility(View.VISIBLE);
        SignApi.rejectItem(conId, rejectReason, this);
    }

    /**
     * Implemented by the host to hear that the rejection succeeded.
     */
    public interface OnRejectCallback{
        void onRejected();
    }
}
