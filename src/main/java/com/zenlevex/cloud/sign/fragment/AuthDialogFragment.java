/*
 * Shows a non-cancellable alert dialog with a title, a message and two buttons, and reports the
 * user's choice to the host activity through AuthChoiceListener. onAttach captures the host as the
 * listener only when it implements the interface, and onDetach clears it. The positive button
 * reports true and the negative button reports false; each button closes the dialog and the
 * fragment before reporting.
 */
package com.zenlevex.cloud.sign.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.zenlevex.cloud.sign.R;

/**
 * 具体作用用处见其newInstance()方法
 * */
public class AuthDialogFragment extends DialogFragment {
    /**
     * Set only when the host implements AuthChoiceListener, and set back to null in onDetach().
     */
    private AuthChoiceListener listener;

    public interface AuthChoiceListener {
        /**
         * Receives true from the positive (auth) button and false from the negative (cancel)
         * button.
         */
        public void onAuthChoice(boolean authOrcancel);
    }

    public AuthDialogFragment() {
        super();
    }

    /**
     * @return 该fragment会提供一个对话框
     */
    public static AuthDialogFragment newInstance() {
        return new AuthDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof AuthChoiceListener) {
            listener = (AuthChoiceListener) context;
        } else {
            // The host does not have to implement the interface; a mismatch is only logged, and
            // the listener field stays unset.
            Log.e("error", context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Theme id 0 makes AlertDialog use the default alert dialog theme resolved from the
        // activity's context.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0)
                .setTitle(getString(R.string.app_ui_dialog_title_pushAuth))
                .setMessage(getString(R.string.app_dialog_tips_pushFaceAuth))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.app_ui_btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Closes the owning fragment as well as the Dialog, so the fragment leaves
                        // its manager before the choice is reported.
                        dismiss();
                        listener.onAuthChoice(false);
                    }
                })
                .setPositiveButton(getString(R.string.app_ui_btn_auth), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        dismiss();
                        listener.onAuthChoice(true);
                    }
                });

        AlertDialog dialog = builder.create();
        // The fragment's own flag is needed too, because DialogFragment applies its cancelable
        // flag to the dialog it shows and would override the builder's setting.
        this.setCancelable(false);
        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to the activity.
        listener = null;
    }
}
