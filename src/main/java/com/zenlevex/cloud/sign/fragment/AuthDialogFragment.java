package com.zenlevex.cloud.sign.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.l;
import android.support.v7.app.e;
import android.util.Log;

import com.zenlevex.cloud.sign.R;

/**
 * 具体作用用处见其newInstance()方法
 * */
public class AuthDialogFragment extends l {
    /**
     * Set only when the host implements AuthChoiceListener, and set back to null in d().
     */
    private AuthChoiceListener listener;

    /**
     * authOrcancel is true for the auth button and false for the cancel button.
     */
    public interface AuthChoiceListener {
        public void onAuthChoice(boolean authOrcancel);
    }

    public AuthDialogFragment() {
        super();
    }

    /**
     * @return 该fragment会提供一个对话框
     */
    public static AuthDialogFragment newInstance() {
        // No arguments are set. The title, message and button labels all come from string
        // resources.
        AuthDialogFragment authDialogFragment = new AuthDialogFragment();
        return authDialogFragment;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // A host without the interface is only logged, and listener stays null.
        if (context instanceof AuthChoiceListener) {
            listener = (AuthChoiceListener) context;
        } else {
            Log.e("error", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        e.a builder = new e.a(k(), 0)
                .a(a(R.string.app_ui_dialog_title_pushAuth))
                .b(a(R.string.app_dialog_tips_pushFaceAuth))
                .a(false)
                .b(a(R.string.app_ui_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button dismisses first and then reports its choice: false for
                        // cancel, true for auth.
                        dialog.dismiss();
                        a();
                        listener.onAuthChoice(false);
                    }
                })
                .a(a(R.string.app_ui_btn_auth), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        a();
                        listener.onAuthChoice(true);
                    }
                });

        e dialog = builder.b();
        this.b(false);
        return dialog;
    }

    @Override
    public void d() {
        super.d();
        // Dropping the host reference here means later button clicks cannot reach a host that has
        // gone.
        listener = null;
    }
}
