/*
 * Stand-in for the ID-card OCR SDK's recognition engine (com.idcard.f); the SDK is served by no
 * registry. Its init, a(Context, String), is the licence expiry check and stays in force: the only
 * licence this stand-in holds ended on LICENCE_END, so the check reports TR_TIME_OUT and no card is
 * read. Real-name step 1 needs a scanned card, so without one it stays closed.
 */
package com.idcard;

import android.content.Context;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class f implements Serializable {
    private static final String LICENCE_END = "2017-12-31";

    /** The last day of the engine's licence, in yyyy-MM-dd. */
    public String a() {
        return LICENCE_END;
    }

    /** Checks the licence ending on licenceEnd against today's date. */
    public g a(Context context, String licenceEnd) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            Date end = format.parse(licenceEnd);
            // The licence holds through its last day.
            return new Date().getTime() >= end.getTime() + 24L * 3600 * 1000 ? g.TR_TIME_OUT : g.TR_OK;
        } catch (ParseException e) {
            return g.TR_FAIL;
        }
    }
}
