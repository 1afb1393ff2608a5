/*
 * Bottom dialog for choosing a start and end page for the paging seal, with a check box whose
 * state is reported alongside. The page count comes in through newInstance, and the host context
 * must implement Callback, which onAttach checks. The caller also supplies the seal image view and
 * its top offset through setSealTarget. Pressing OK hands the chosen pages, the stored offset and
 * the check state to the callback, then the dialog closes.
 */
package com.zenlevex.cloud.sign.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.image.ScrollableImageView;

public class PagingSealFragment extends DialogFragment
        implements CompoundButton.OnCheckedChangeListener, NumberPicker.OnValueChangeListener {
    /**
     * Read from the arguments in onCreate; it stays 0 when the fragment has no arguments.
     */
    private int pageCount;
    private Callback callback;
    private ScrollableImageView sealImageView;
    private int sealTop;
    /**
     * Mirrors the check box through onCheckedChanged and is reported to the callback on OK.
     */
    private boolean allPagesChecked = false;

    @Bind(R.id.dialog_pagingseal_cb) AppCompatCheckBox dialogPagingSealCb;
    @Bind(R.id.numberPicker_start) NumberPicker startPicker;
    @Bind(R.id.numberPicker_end) NumberPicker endPicker;

    public static PagingSealFragment newInstance(int pageCount) {
        PagingSealFragment fragment = new PagingSealFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pageCount", pageCount);
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface Callback {
        /**
         * dy receives the top passed to setSealTarget, and checked receives the check box state.
         */
        void onPagingSelected(ScrollableImageView imageView, int beginPage, int endPage, int dy, boolean checked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        View view = inflater.inflate(R.layout.fragment_pagingseal, (ViewGroup) window.findViewById(android.R.id.content), false);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        window.setBackgroundDrawable(null);

        ButterKnife.bind(this, view);

        TextView infoView = (TextView) view.findViewById(R.id.dialog_pagingseal_tipsView);
        infoView.setText(String.format(getString(R.string.app_dialog_tips_choosePagingsealPage), pageCount));

        // The ranges keep start below end. For example, with 10 pages start spans 1–9 and end
        // spans 2–10, beginning at 10; onValueChange then moves end's minimum as the start
        // changes.
        startPicker.setMinValue(1);
        startPicker.setMaxValue(pageCount - 1);
        endPicker.setMinValue(2);
        endPicker.setMaxValue(pageCount);
        endPicker.setValue(pageCount);
        startPicker.setOnValueChangedListener(this);
        dialogPagingSealCb.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The callback is taken from the context the fragment attaches to, so that context must
        // implement Callback or attaching throws.
        if (context instanceof Callback) {
            callback = (Callback) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Callback");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageCount = getArguments().getInt("pageCount");
        }
    }

    /**
     * Call before OK is pressed; otherwise the callback gets a null image view and a top of 0.
     */
    public void setSealTarget(ScrollableImageView imageView, int top) {
        sealImageView = imageView;
        sealTop = top;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the image view reference is dropped on detach; sealTop keeps its value.
        sealImageView = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound check box and picker fields once the view is gone.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.dialog_pagingseal_ok, R.id.dialog_pagingseal_cancel})
    public void onButtonClicked(View view) {
        // Only OK reports a selection to the callback; both buttons dismiss the dialog.
        if (view.getId() == R.id.dialog_pagingseal_ok) {
            callback.onPagingSelected(sealImageView, startPicker.getValue(), endPicker.getValue(), sealTop, allPagesChecked);
        }
        dismiss();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            allPagesChecked = true;
        } else {
            allPagesChecked = false;
        }
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Sets end's minimum to one past the new start, so a start of 4 makes 5 the lowest end;
        // NumberPicker raises a current end below the new minimum up to it.
        endPicker.setMinValue(newVal + 1);
    }
}
