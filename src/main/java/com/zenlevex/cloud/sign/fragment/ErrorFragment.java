/*
 * Shows a title and message in a full-width dialog pinned to the bottom of the screen, and closes
 * it when the close button is pressed. newInstance stores both strings as arguments under "title"
 * and "message", and onCreateView reads them back once the views are bound. The fragment therefore
 * has to be created through newInstance, or getArguments returns null.
 */
package com.zenlevex.cloud.sign.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;

public class ErrorFragment extends DialogFragment {
    @Bind(R.id.dialog_error_title) TextView titleText;
    @Bind(R.id.dialog_error_message) TextView contentText;

    public static ErrorFragment newInstance(String title, String content) {
        ErrorFragment fragment = new ErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("message", content);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The layout is inflated against the window's content view so its root layout parameters
        // apply; attachToRoot is false because the returned view is added to the dialog later.
        View view = inflater.inflate(R.layout.fragment_auth_error, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // With the window background removed, only the inflated layout's own drawing shows.
        window.setBackgroundDrawable(null);
        // Binding has to happen before the setText calls below, because titleText and contentText
        // stay null until then.
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        titleText.setText(bundle.getString("title"));
        contentText.setText(bundle.getString("message"));

        return view;
    }

    @OnClick(R.id.dialog_error_closeBtn)
    public void dismissThis(Button button) {
        dismiss();
    }
}
