/*
 * Provides a drawing surface for a handwritten signature, with buttons that clear it, switch the
 * pen among three colour resources and switch between two stroke-width ranges. ButterKnife sets
 * mSignaturePad inside onCreate, so the click and menu handlers depend on onCreate having run
 * first. Saving writes the pad's bitmap to a PNG file in the external cache directory, sets an OK
 * result on the launching intent and closes the screen.
 */
package com.zenlevex.cloud.sign.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.cloud.sign.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

import java.io.FileOutputStream;
import java.io.IOException;

public class SignatureActivity extends BaseActivity {
    @Bind(R.id.signature_view)
    SignaturePad mSignaturePad;

    @OnClick({R.id.signature_btn_delete, R.id.signature_btn_selectBlack,
            R.id.signature_btn_selectRed, R.id.signature_btn_selectBlue,
            R.id.signature_btn_normal, R.id.signature_btn_overstriking})
    public void OnClick(View v) {
        // An id that none of the cases match does nothing.
        switch (v.getId()) {
            case R.id.signature_btn_delete:
                mSignaturePad.clear();
                break;
            case R.id.signature_btn_selectBlack:
                setPenColorRes(R.color.signature_color_black);
                break;
            case R.id.signature_btn_selectRed:
                setPenColorRes(R.color.signature_color_red);
                break;
            case R.id.signature_btn_selectBlue:
                setPenColorRes(R.color.signature_color_blue);
                break;
            case R.id.signature_btn_normal:
                // The normal pen uses widths from 2 to 5. The bold button raises this to 3 to 7,
                // so both ends of the range get larger.
                setPenWidth(2f, 5f);
                break;
            case R.id.signature_btn_overstriking:
                setPenWidth(3f, 7f);
                break;
        }
    }

    /**
     * The maximum width is set before the minimum width. Both are passed straight to the pad, and
     * the order of the arguments is min then max.
     */
    public void setPenWidth(float min, float max) {
        mSignaturePad.setMaxWidth(max);
        mSignaturePad.setMinWidth(min);
    }

    public void setPenColorRes(int colorResId) {
        // getColor resolves the resource id to an actual colour value, because setPenColor takes a
        // colour and not a resource id.
        mSignaturePad.setPenColor(getResources().getColor(colorResId));
    }

    @Override
    public void onMenuAction() {
        try {
            // The bitmap always goes to the same path, temp.png, so each save replaces the
            // previous file.
            Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
            FileOutputStream fileoutputStream = new FileOutputStream(getExternalCacheDir() + "/temp.png");
            // PNG is lossless, so the quality value of 100 does not change the output.
            signatureBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileoutputStream);
            fileoutputStream.close();
            // The result reuses the intent that started this activity, with the isHandPaint flag
            // added, and returns it to the caller.
            setResult(RESULT_OK, getIntent().putExtra("isHandPaint", true));
        } catch (IOException e) {
            // A failed write is only printed, and no result is set, so the caller sees a cancel.
            e.printStackTrace();
        }

        // The screen closes whether or not the write succeeded.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initPage sets up the layout, and this must happen before ButterKnife.bind can find
        // signature_view.
        initPage(savedInstanceState, R.layout.activity_signature, getString(R.string.app_ui_title_signature));
        ButterKnife.bind(this);

        setMenuItem(getString(R.string.app_ui_menu_save));
    }
}
