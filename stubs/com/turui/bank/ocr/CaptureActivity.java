/*
 * Stand-in for the ID-card OCR SDK's scanning screen (com.turui.bank.ocr.CaptureActivity); the SDK
 * is served by no registry. It answers e_3 at once, as the SDK does on back or an expired engine:
 * the engine handed over as "engine" has an ended licence (see com.idcard.f), and no recognizer
 * comes with the stand-in.
 */
package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.idcard.h;

public class CaptureActivity extends Activity {
    /** The card type to scan. */
    public static h b;
    /** Result code: a card was read, "cardinfo" holds its fields. */
    public static final int d = RESULT_FIRST_USER;
    /** Result code: back pressed or engine expired. */
    public static final int e_3 = RESULT_FIRST_USER + 1;
    /** The card image and the portrait of the last card read. */
    public static Bitmap i;
    public static Bitmap j;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(e_3, new Intent());
        finish();
    }
}
