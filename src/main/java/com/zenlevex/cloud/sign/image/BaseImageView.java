/*
 * Keeps a page bitmap fitted to the view and lets the user zoom and pan it by combining two
 * matrices. updateBaseMatrix rebuilds baseMatrix from the drawable and the padded view size, and
 * the pinch, scroll and double-tap listeners change zoomMatrix. Every change ends in applyMatrix,
 * which concatenates the two into drawMatrix, shifts the result so the page cannot drift off
 * screen, and sets it as the image matrix. pageShown gates both the gestures and that shift, so
 * showPage must be called after the bitmap is set; onSizeChanged calls it again when the view is
 * resized.
 */
package com.zenlevex.cloud.sign.image;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Page image that zooms (pinch, double tap) and pans. The whole transform lives in the image matrix
 * (ScaleType.MATRIX), so subclasses map their overlays with its MSCALE and MTRANS values. showPage
 * fits the page into the view; showLoading drops the zoom while no page is shown.
 */
public class BaseImageView extends ImageView {
    /**
     * Zoom limits are relative to the fitted page, not to the bitmap's pixels: 3 means three times
     * the fitted size.
     */
    private static final float MAX_ZOOM = 3f;
    private static final float DOUBLE_TAP_ZOOM = 2f;

    /**
     * Fits the bitmap into the view, centred.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * The user's zoom and pan in view coordinates, applied after baseMatrix.
     */
    private final Matrix zoomMatrix = new Matrix();
    /**
     * Holds base followed by zoom; it is both the image matrix and the bitmap-to-view map that
     * getDisplayRect uses.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch objects reused on every call so gestures allocate nothing; getDisplayRect returns
     * displayRect itself, so its contents change with the next call.
     */
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];

    private boolean pageShown;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public BaseImageView(Context context) {
        super(context);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is relative to the previous scale event, so zoomBy
                // multiplies it into the current zoom rather than setting it.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // During a pinch, scroll events are ignored so that only the scale gesture moves
                // the page.
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                // distanceX/Y point opposite to the finger's movement, so negating them moves the
                // page with the finger; because zoomMatrix is applied after baseMatrix, this shift
                // is in view pixels.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between the fitted page and twice its size around the tapped point.
                float zoom = getZoom();
                // At zoom 1 the factor is 2/1, giving zoom 2; at zoom 2 or 3 it is 1/zoom, which
                // returns to exactly 1. The 1.01 margin counts float drift just above 1 as the
                // fitted page.
                zoomBy((zoom > 1.01f ? 1f : DOUBLE_TAP_ZOOM) / zoom, e.getX(), e.getY());
                return true;
            }
        });
    }

    /**
     * Call after the page bitmap is set: fits it into the view and enables zoom and pan.
     */
    public void showPage() {
        pageShown = true;
        zoomMatrix.reset();
        updateBaseMatrix();
        applyMatrix();
    }

    /**
     * Call while the page is missing or loading: resets the matrix and ignores gestures.
     */
    public void showLoading() {
        pageShown = false;
        zoomMatrix.reset();
        baseMatrix.reset();
        applyMatrix();
    }

    /**
     * [0] the page's top edge is in view, [1] its bottom edge is in view. Both are true when no page
     * is shown, so a parent list takes vertical drags.
     */
    public boolean[] getCurrentScrolledStatus() {
        // The one-pixel tolerance absorbs rounding in the mapped rect: a top of -0.4 still counts
        // as in view.
        boolean[] status = new boolean[]{true, true};
        if (pageShown && getDisplayRect() != null) {
            status[0] = displayRect.top >= -1;
            status[1] = displayRect.bottom <= contentHeight() + 1;
        }
        return status;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rows are bound before they are laid out, so the fit is computed again once the size is known.
        if (pageShown) {
            // showPage also resets zoomMatrix, so a resize returns the page to its fitted size.
            showPage();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a shown page, ImageView's own handling decides, and the gesture detectors see
        // nothing.
        if (!pageShown || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view even when neither
        // detector used this event.
        return true;
    }

    private float getZoom() {
        // Only MSCALE_X is read: zoomMatrix only ever gets equal x/y postScale, postTranslate and
        // reset, so its x and y scales stay equal.
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * The zoom stays between the fitted page (1) and MAX_ZOOM.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float zoom = getZoom();
        // For example, at zoom 2.5 a pinch factor of 1.5 asks for 3.75, which is clamped to 3, so
        // the matrix is scaled by 3/2.5 = 1.2 around the focus.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        zoomMatrix.postScale(target / zoom, target / zoom, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        // With no drawable, or before layout when the size is 0, baseMatrix stays the identity;
        // onSizeChanged calls showPage again once a size exists.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // For example, a 1000x2000 page in a 500x800 content area gets min(0.5, 0.4) = 0.4, so it
        // is drawn at 400x800 and shifted (500-400)/2 = 50 right and 0 down.
        float scale = Math.min(viewWidth / width, viewHeight / height);
        baseMatrix.setScale(scale, scale);
        baseMatrix.postTranslate((viewWidth - width * scale) / 2, (viewHeight - height * scale) / 2);
    }

    /**
     * The page rect in view coordinates under the current matrix, or null without a drawable.
     */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        // The rect starts as the drawable's intrinsic bounds; mapRect overwrites it in place with
        // the transformed bounds.
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /**
     * Sets base then zoom as the image matrix, moved so that a page larger than the view covers it
     * and a smaller one stays centred.
     */
    private void applyMatrix() {
        // The order matters: base comes first, then zoom, so zoom and pan work in view pixels on
        // the already fitted page.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        // The correction is also added to zoomMatrix, so the next gesture starts from the shifted
        // position instead of adding the overshoot back.
        if (getDisplayRect() != null && pageShown) {
            float dx = offsetInto(displayRect.left, displayRect.right, contentWidth());
            float dy = offsetInto(displayRect.top, displayRect.bottom, contentHeight());
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Returns the shift along one axis: a page no longer than size is centred, and a longer one is
     * pulled so that no gap opens at either edge. With size 500, a page from 100 to 1300 gives
     * -100, one from -900 to 300 gives 200, and one from 50 to 350 gives (500-300)/2-50 = 50.
     */
    private static float offsetInto(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
