/*
 * A dialog fragment that shows one message with a confirm button and reports the confirm to its
 * host activity. newInstance stores the title and message as arguments, and onCreate reads the
 * message back. onCreateView then inflates the layout, binds the views and puts the message into
 * alertText, so the message is read before the view is built. The host gets the confirm through
 * AlertCallback, which is taken in onAttach and cleared in onDetach.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;

// 普通的提示框
public class AlertFragment extends DialogFragment {

    @Bind(R.id.dialog_alert_content)
    TextView alertText;
    private String message;
    private AlertCallback callback;

    /**
     * The message stored under "message" is read back in onCreate and shown in the content text.
     */
    public static AlertFragment newInstance(String title, String message) {
        AlertFragment fragment = new AlertFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        // Inflates against the dialog window's content frame only for layout parameters, without
        // attaching the view. The dialog uses the returned view as its content.
        View rootView = inflater.inflate(R.layout.dialog_alert_layout,
                (ViewGroup) getDialog().
                        getWindow()
                        .findViewById(android.R.id.content),
                false);
        ButterKnife.bind(this, rootView);
        alertText.setText(message);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without AlertCallback is only logged, and attachment goes on.
        if (context instanceof AlertCallback) {
            callback = (AlertCallback) context;
        } else {
            Log.e("error", context.toString() + " must implement AlertCallback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            message = getArguments().getString("message");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The callback is cleared here and set again in onAttach.
        callback = null;
    }

    @OnClick(R.id.dialog_alert_button)
    public void onAlertConfirm(View view) {
        // Dismisses the dialog first, then notifies the host.
        dismiss();
        callback.onConfirm();
    }

    public interface AlertCallback {
        void onConfirm();
    }
}
