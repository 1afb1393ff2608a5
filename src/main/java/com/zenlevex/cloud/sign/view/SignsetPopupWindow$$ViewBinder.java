/*
 * Connects SignsetPopupWindow's five add-item buttons to its addSignsetItem handler. bind finds
 * each required view by id in source and attaches a debouncing click listener. Each listener
 * passes the clicked view on to addSignsetItem. ButterKnife.bind runs this once the popup's
 * content is inflated.
 */
package com.zenlevex.cloud.sign.view;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;

public class SignsetPopupWindow$$ViewBinder<T extends SignsetPopupWindow> implements ButterKnife.ViewBinder<T> {
    /**
     * No fields are bound, so there is nothing to release.
     */
    @Override
    public void unbind(T target) {
    }

    /**
     * source is the view passed to ButterKnife.bind. Lookups are made inside it.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent. The description string names the target
        // method in that error.
        view = finder.findRequiredView(source, R.id.signset_dialog_addSign, "method 'addSignsetItem'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // Passing the clicked view lets addSignsetItem tell the five buttons apart by
                    // id.
                    target.addSignsetItem(v);
                }
            });
        // Same wiring as above. DebouncingOnClickListener drops a rapid second tap, so one press
        // gives one call.
        view = finder.findRequiredView(source, R.id.signset_dialog_addSeal, "method 'addSignsetItem'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.addSignsetItem(v);
                }
            });
        view = finder.findRequiredView(source, R.id.signset_dialog_addPagingSeal, "method 'addSignsetItem'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.addSignsetItem(v);
                }
            });
        view = finder.findRequiredView(source, R.id.signset_dialog_addCompany, "method 'addSignsetItem'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.addSignsetItem(v);
                }
            });
        view = finder.findRequiredView(source, R.id.signset_dialog_addTime, "method 'addSignsetItem'");
        view.setOnClickListener(
            new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    target.addSignsetItem(v);
                }
            });
    }
}
