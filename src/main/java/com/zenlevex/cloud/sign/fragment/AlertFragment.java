package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.l;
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
public class AlertFragment extends l {

    @Bind(R.id.dialog_alert_content)
    TextView alertText;
    private String message;
    private AlertCallback callback;

    /**
     * The message stored under "message" is read back in a(Bundle) and shown in the content text.
     */
    public static AlertFragment newInstance(String title, String message) {
        AlertFragment fragment = new AlertFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", message);
        fragment.g(bundle);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater,
                  ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_alert_layout,
                (ViewGroup) b().
                        getWindow()
                        .findViewById(android.R.id.content),
                false);
        ButterKnife.bind(this, rootView);
        alertText.setText(message);
        return rootView;
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // A host without AlertCallback is only logged, and callback stays null.
        if (context instanceof AlertCallback) {
            callback = (AlertCallback) context;
        } else {
            Log.e("error", context.toString() + " must implement AlertCallback");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        if (i() != null) {
            message = i().getString("message");
        }
    }

    @Override
    public void d() {
        super.d();
        // The callback is cleared here and set again in a(Context).
        callback = null;
    }

    @OnClick(R.id.dialog_alert_button)
    public void onAlertConfirm(View view) {
        // The host must implement AlertCallback, or callback is null at this point.
        a();
        callback.onConfirm();
    }

    public interface AlertCallback {
        void onConfirm();
    }
}
