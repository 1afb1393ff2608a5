/*
 * A popup with five add-item buttons shown over a page view. showAt records the anchor view and a
 * pair of offsets, then places the popup. When a button is clicked, addSignsetItem passes the
 * anchor, the button id and the stored offsets to the activity's addField. It then clears the
 * anchor and dismisses. showAt must therefore run before any click, or the stored anchor is null.
 */
package com.zenlevex.cloud.sign.view;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.SignSetActivity;
import com.zenlevex.cloud.sign.image.ScrollableImageView;

public class SignsetPopupWindow extends PopupWindow {

    private View anchorView;
    private SignSetActivity activity;
    private int offsetX, offsetY;

    public SignsetPopupWindow(SignSetActivity activity) {
        super(activity);
        this.activity = activity;

        // inflate layout
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.signset_popup, null);
        setContentView(view);

        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);

        setOutsideTouchable(true);
        // Setting a background drawable is what lets touches outside the popup dismiss it on older
        // platform versions.
        setBackgroundDrawable(new ColorDrawable());

        // Binding happens after setContentView, so the button lookups find views in the inflated
        // layout.
        ButterKnife.bind(this, view);
    }

    /**
     * pop up this popupWindow at the given anchor's position
     * @param anchor
     * @param pos x, y, offsetX, offsetY
     */
    public void showAt(View anchor, int[] pos) {
        // pos needs at least four entries. The offsets do not affect placement; they are only
        // stored for addField.
        offsetX = pos[2];
        offsetY = pos[3];
        anchorView = anchor;

        // With LEFT|TOP gravity, pos[0] and pos[1] are coordinates relative to the anchor's
        // window.
        showAtLocation(anchor, Gravity.LEFT | Gravity.TOP, pos[0], pos[1]);
    }

    @OnClick({R.id.signset_dialog_addCompany, R.id.signset_dialog_addPagingSeal
            , R.id.signset_dialog_addSeal, R.id.signset_dialog_addSign
            , R.id.signset_dialog_addTime})
    public void addSignsetItem(View v) {
        // The anchor is cast to ScrollableImageView, so showAt must receive a view of that type.
        activity.addField((ScrollableImageView) anchorView, v.getId(), offsetX, offsetY);

        // Clearing the anchor means the dismissed popup no longer holds a reference to the page
        // view.
        anchorView = null;
        dismiss();
    }
}
