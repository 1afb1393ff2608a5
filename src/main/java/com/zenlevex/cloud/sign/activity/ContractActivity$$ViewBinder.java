/*
 * Wires the contract detail screen's layout to ContractActivity. bind looks up each required view
 * by resource id in the source, casts it to the field's type and stores it on the target. It also
 * attaches click handlers to the sign and cancel buttons, and both handlers call
 * target.doUserAuth. unbind reverses the field assignments, so the fields are only usable between
 * a bind call and the next unbind.
 */
package com.zenlevex.cloud.sign.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.view.InnerListView;

public class ContractActivity$$ViewBinder<T extends ContractActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is absent from the source,
        // so every listed view must exist in the layout. castView then narrows the found view to
        // the field's declared type.
        view = finder.findRequiredView(source, R.id.contract_list_signer, "field 'signerListView'");
        target.signerListView = finder.castView(view, R.id.contract_list_signer, "field 'signerListView'");
        view = finder.findRequiredView(source, R.id.contract_list_doculist, "field 'documentView'");
        target.documentView = finder.castView(view, R.id.contract_list_doculist, "field 'documentView'");
        view = finder.findRequiredView(source, R.id.contract_list_history, "field 'historyView'");
        target.historyView = finder.castView(view, R.id.contract_list_history, "field 'historyView'");
        view = finder.findRequiredView(source, R.id.contract_text_state, "field 'stateText'");
        target.stateText = finder.castView(view, R.id.contract_text_state, "field 'stateText'");
        view = finder.findRequiredView(source, R.id.contract_text_time, "field 'timeText'");
        target.timeText = finder.castView(view, R.id.contract_text_time, "field 'timeText'");
        view = finder.findRequiredView(source, R.id.contract_text_creator, "field 'creatorText'");
        target.creatorText = finder.castView(view, R.id.contract_text_creator, "field 'creatorText'");
        view = finder.findRequiredView(source, R.id.contract_text_noUserTips, "field 'noUserTipsText'");
        target.noUserTipsText = finder.castView(view, R.id.contract_text_noUserTips, "field 'noUserTipsText'");
        view = finder.findRequiredView(source, R.id.contract_text_noDocuTips, "field 'noDocuTipsText'");
        target.noDocuTipsText = finder.castView(view, R.id.contract_text_noDocuTips, "field 'noDocuTipsText'");
        view = finder.findRequiredView(source, R.id.contract_text_noHistoryTips, "field 'noHistoryText'");
        target.noHistoryText = finder.castView(view, R.id.contract_text_noHistoryTips, "field 'noHistoryText'");
        view = finder.findRequiredView(source, R.id.contract_btn_sign, "field 'signButton' and method 'doUserAuth'");
        target.signButton = finder.castView(view, R.id.contract_btn_sign, "field 'signButton'");
        // The debouncing listener suppresses rapid repeated taps, so a burst of taps produces one
        // doUserAuth call. doClick receives the tapped view.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                // castParam converts the clicked View to Button, the parameter type of doUserAuth,
                // and names the method and argument positions if the cast fails.
                target.doUserAuth((Button) finder.castParam(clickedView, "doClick", 0, "doUserAuth", 0));
            }
        });
        // The cancel button reuses doUserAuth; that method tells the two buttons apart by the
        // button's id.
        view = finder.findRequiredView(source, R.id.contract_btn_cancel, "field 'cancelButton' and method 'doUserAuth'");
        target.cancelButton = finder.castView(view, R.id.contract_btn_cancel, "field 'cancelButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.doUserAuth((Button) finder.castParam(clickedView, "doClick", 0, "doUserAuth", 0));
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Clearing every bound field drops the target's references to the views, so the fields
        // must not be used again until bind runs.
        target.signerListView = null;
        target.documentView = null;
        target.historyView = null;
        target.stateText = null;
        target.timeText = null;
        target.creatorText = null;
        target.noUserTipsText = null;
        target.noDocuTipsText = null;
        target.noHistoryText = null;
        target.signButton = null;
        target.cancelButton = null;
    }
}
