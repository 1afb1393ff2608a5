/*
 * Draws centred text onto a mutable ARGB_8888 copy of a bitmap, converting the text size from sp
 * to pixels with the display's scaledDensity.
 */
package com.zenlevex.cloud.sign.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 图片处理
 */
public class ImageUtils {
    /**
     * Returns a copy of the bitmap with the text drawn across its middle, size in sp. The given
     * bitmap is left as it is.
     */
    public static Bitmap addWatermark(Context context, Bitmap bitmap, String text, int size, int color) {
        Bitmap marked = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
        // With CENTER alignment x is the middle of the text and y is its baseline, so the text
        // sits just above the bitmap's vertical centre.
        new Canvas(marked).drawText(text, marked.getWidth() / 2f, marked.getHeight() / 2f, paint);
        return marked;
    }
}
