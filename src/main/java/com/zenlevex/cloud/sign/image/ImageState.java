/*
 * Holds one snapshot of an image view's geometry: base, display, crop and fit rectangles, an
 * offset, a scale, a rotation and a scale type.
 */
package com.zenlevex.cloud.sign.image;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.ImageView;

public class ImageState {
    RectF baseRect;
    RectF displayRect;
    RectF cropRect;
    float scale;
    ImageView.ScaleType scaleType;
    float rotation;
    PointF offset;
    RectF fitRect;

    /**
     * Each rect and the offset are copied into new objects through set, so later changes to the
     * caller's RectF or PointF instances leave this snapshot unchanged.
     */
    public ImageState(RectF baseRect, RectF displayRect, RectF cropRect, RectF fitRect, PointF offset, float scale, float rotation, ImageView.ScaleType scaleType) {
        this.baseRect = new RectF();
        this.baseRect.set(baseRect);
        this.displayRect = new RectF();
        this.displayRect.set(displayRect);
        this.cropRect = new RectF();
        this.cropRect.set(cropRect);
        this.scale = scale;
        this.scaleType = scaleType;
        this.rotation = rotation;
        this.fitRect = new RectF();
        this.fitRect.set(fitRect);
        this.offset = new PointF();
        this.offset.set(offset);
    }
}
