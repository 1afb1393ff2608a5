/*
 * Shows one page bitmap and draws sign fields over it, which the user can press, drag, double tap,
 * or tap beside on blank space. Fields keep their position in image units, and every hit test,
 * drag and draw step maps them through the image matrix values cached in matrixValues. The cache
 * is refreshed on each touch-down and in each onDraw that has fields. Move and up events reuse the
 * values read at the down. Callbacks go to the hosting activity only when it is a SignSetActivity,
 * and each touch also reports the scroll status to an optional ImageChangedListener.
 */
package com.zenlevex.cloud.sign.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.SignSetActivity;
import com.zenlevex.cloud.sign.model.SignField;
import com.zenlevex.cloud.sign.util.CommonUtils;

import java.util.List;

public class ScrollableImageView extends BaseImageView {

    /**
     * Page index set by setPageImage and passed back in each ItemListener callback except
     * onBlankTapped, which gets the view itself.
     */
    private int viewIndex;

    /**
     * Stays 0 until setPageImage gets a non-null bitmap, and returns to 0 for a null one; onDraw
     * shows the loading text while it is 0.
     */
    private int loadState = 0; // 0: loading
    private List<SignField> items;
    /**
     * Scale and translate values of the image matrix, filled on ACTION_DOWN and in onDraw; isHit
     * and the drag deltas read whatever was stored last.
     */
    float[] matrixValues = new float[9];

    /**
     * Touch-down point, used on ACTION_UP to measure how far the finger moved overall.
     */
    private float downX;
    private float downY;

    /**
     * Previous move point, so each ACTION_MOVE applies only the delta since the last event.
     */
    private float lastX;
    private float lastY;

    /**
     * Time a field was pressed; a second press on the same field must come within 500 ms of it to
     * count as a double tap.
     */
    private long downTime;
    /**
     * Index of the field under the finger for the current gesture, or -1 when the gesture started
     * on blank space.
     */
    private int selectedIndex = -1;
    /**
     * Selection left by the previous ACTION_UP; it is compared with the current press to detect a
     * double tap.
     */
    private int lastSelectedIndex = -1;
    /**
     * Horizontal scale of the image matrix read after the first bitmap was set; 0 means it has not
     * been read yet.
     */
    private float baseScale;
    private Paint fillPaint, selectPaint, sealPaint;
    private TextPaint textPaint;

    private TextPaint loadingPaint;
    /**
     * Width and height of the cross drawn above a selected field, 8 dp in pixels.
     */
    private int crossSize;

    private ImageChangedListener imageChangedListener;
    private int touchSlop;

    /**
     * Set only when the context is a SignSetActivity; while null, ACTION_DOWN skips hit testing
     * and ACTION_UP sends no callbacks.
     */
    private ItemListener listener;

    public interface ItemListener {
        void onItemPressed(int viewIndex, int itemIndex);

        void onItemMoved(int viewIndex, int itemIndex, float left, float top);

        void onItemDoubleTapped(int viewIndex, int itemIndex, int fieldType);

        void onBlankTapped(ScrollableImageView v, int[] location);
    }

    public ScrollableImageView(Context context) {
        super(context);
        initPaints();
    }

    public ScrollableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public ScrollableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * The loading paint is always created, but the field paints, the cross size and the listener
     * are set up only inside a SignSetActivity.
     */
    private void initPaints() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        loadingPaint = new TextPaint();
        loadingPaint.setTextSize(80);
        loadingPaint.setStrokeWidth(6);
        loadingPaint.setColor(getResources().getColor(R.color.divider_background));
        loadingPaint.setFakeBoldText(true);
        loadingPaint.setTextAlign(Paint.Align.CENTER);
        if (getContext() instanceof SignSetActivity) {
            listener = (ItemListener) getContext();
            crossSize = CommonUtils.dpToPx(getContext(), 8);
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(getResources().getColor(R.color.colorPrimary));

            sealPaint = new Paint();
            sealPaint.setColor(Color.parseColor("#9D2823"));

            selectPaint = new Paint();
            selectPaint.setStyle(Paint.Style.STROKE);
            selectPaint.setStrokeWidth(6);
            selectPaint.setColor(Color.RED);

            textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor("#9D2823"));
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);

        }
    }

    /**
     * Pixel size of the last non-null bitmap given to setPageImage.
     */
    public int imageWidth;
    public int imageHeight;

    /**
     * A null bitmap clears the image and goes back to the loading state, but it keeps the earlier
     * viewIndex and items.
     */
    public void setPageImage(int index, Bitmap bm, List<SignField> items) {
        if (bm != null) {
            viewIndex = index;
            imageWidth = bm.getWidth();
            imageHeight = bm.getHeight();
            this.items = items;
            setImageBitmap(bm);
            loadState = 1;
            // The scale is read only while baseScale is still 0, so later bitmaps do not replace
            // the first value.
            if (baseScale == 0) {
                Matrix m = getImageMatrix();
                m.getValues(matrixValues);
                baseScale = matrixValues[Matrix.MSCALE_X];
            }
        } else {
            setImageBitmap(null);
            loadState = 0;
        }
    }

    /**
     * Drags change the SignField objects in this list in place, so the caller's list sees the new
     * positions.
     */
    public void setItems(List<SignField> items) {
        this.items = items;
        invalidate();
    }

    /**
     * Maps the field's image-space box into view coordinates as left*scaleX + transX. For example,
     * left 100, scale 0.5 and translate 20 give 70, and a default width of 200 gives a right edge
     * of 170. The comparisons are strict, so a point on an edge misses. The result depends on
     * matrixValues being current.
     */
    public boolean isHit(SignField field, float x, float y) {
        //处理图片缩放或移动后的触碰事件
        float l = field.left * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
        float t = field.top * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
        int[] size = SignField.getDefaultSize(field.fieldType);

        float r = l + size[0] * matrixValues[Matrix.MSCALE_X];
        float b = t + size[1] * matrixValues[Matrix.MSCALE_Y];
        return x > l && x < r && y > t && y < b;
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = lastY = ev.getY();

                // Reads the matrix now so the hit test and the drags that follow use the current
                // zoom and pan.
                getImageMatrix().getValues(matrixValues);

                selectedIndex = -1;
                if (items == null || listener == null) {
                    break;
                }
                // The first field in list order that contains the point wins. Returning true skips
                // both the scroll report and the base class, so the base class never gets this
                // down.
                for (int i = 0; i < items.size(); i++) {
                    if (isHit(items.get(i), downX, downY)) {
                        selectedIndex = i;
                        listener.onItemPressed(viewIndex, selectedIndex);
                        downTime = System.currentTimeMillis();
                        return true;
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // View-pixel deltas are divided by the scale to get image units. For example, dy
                // 30 at scale 0.5 moves top by 60.
                if (selectedIndex != -1) {
                    float dx = ev.getX() - lastX;
                    float dy = ev.getY() - lastY;

                    SignField field = items.get(selectedIndex);
                    field.top += dy / matrixValues[Matrix.MSCALE_Y];
                    // A type 5 field moves only vertically, and its new top is copied to every
                    // type 5 field with the same userId in this list.
                    if (field.fieldType == 5) {
                        // paging seals of the same user share one vertical position
                        for (int i = 0; i < items.size(); i++) {
                            SignField tempField = items.get(i);
                            if (tempField.userId == field.userId && tempField.fieldType == 5 && tempField.top != field.top) {
                                tempField.top = field.top;
                            }
                        }
                    } else {
                        field.left += dx / matrixValues[Matrix.MSCALE_X];
                    }
                    lastX = ev.getX();
                    lastY = ev.getY();
                    invalidate();
                    // Consuming the move keeps the base class from also panning the image while a
                    // field is dragged.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener == null) {
                    break;
                }
                float upX = ev.getX();
                float upY = ev.getY();
                if (selectedIndex == -1) {
                    // This counts as a blank tap only if the finger stayed within touchSlop on
                    // both axes. The location array holds the raw screen x and y, then the point
                    // converted back to image units, each cast to int.
                    if (Math.abs(upX - downX) < touchSlop && Math.abs(upY - downY) < touchSlop) {
                        float l = (upX - matrixValues[Matrix.MTRANS_X]) / matrixValues[Matrix.MSCALE_X];
                        float t = (upY - matrixValues[Matrix.MTRANS_Y]) / matrixValues[Matrix.MSCALE_Y];

                        int[] location = new int[]{(int) ev.getRawX(), (int) ev.getRawY(), (int) l, (int) t};
                        listener.onBlankTapped(this, location);
                    }
                } else {
                    // Compares the squared distance with (touchSlop/2) squared, using integer
                    // division. With touchSlop 24 the limit is 144, so a release under 12 px from
                    // the press counts as a tap.
                    double offset = Math.abs(upX - downX) * Math.abs(upX - downX) + Math.abs(upY - downY) * Math.abs(upY - downY);
                    if (offset < (touchSlop / 2) * (touchSlop / 2)) {
                        // A double tap needs the same field as the last ACTION_UP and less than
                        // 500 ms since this press. Resetting selectedIndex makes lastSelectedIndex
                        // -1, so a third tap starts a new pair.
                        if (selectedIndex == lastSelectedIndex && System.currentTimeMillis() - downTime < 500) {
                            listener.onItemDoubleTapped(viewIndex, selectedIndex, items.get(selectedIndex).fieldType);
                            selectedIndex = -1;
                        }
                    } else {
                        // After a real drag, reports the field's final position in image units.
                        SignField field = items.get(selectedIndex);
                        listener.onItemMoved(viewIndex, selectedIndex, field.left, field.top);
                    }
                }
                lastSelectedIndex = selectedIndex;
                break;
        }
        // Reports only for single-pointer events. While a field is selected it sends scale 0 and
        // both flags false instead of the values from getCurrentScrolledStatus.
        if (ev.getPointerCount() == 1 && imageChangedListener != null) {
            boolean[] status = getCurrentScrolledStatus();
            float scale = matrixValues[Matrix.MSCALE_X];
            if (selectedIndex != -1) {
                scale = 0;
                status[1] = false;
                status[0] = false;
            }

            imageChangedListener.onScrollChanged(scale, status[0], status[1]);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Compares the country code of the configuration locale with "US"; onDraw uses it to choose
     * English or Chinese labels.
     */
    public boolean getLanguageIsUS() {
        return getResources().getConfiguration().locale.getCountry().equals("US");
    }

    public int getViewIndex() {
        return viewIndex;
    }

    /**
     * In the loading state, draws only the centered loading text. Otherwise, each field is drawn
     * as a rectangle filled with its extraValue color, then a figure and label for its fieldType,
     * then the selection marks.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadState == 0) {
            canvas.drawText(getContext().getString(R.string.loading), getWidth() / 2, getHeight() / 2, loadingPaint);
        } else if (items != null && items.size() != 0) {
            // Refreshes the matrix so fields follow the current zoom and pan on every redraw.
            getImageMatrix().getValues(matrixValues);
            for (int i = 0; i < items.size(); i++) {
                SignField field = items.get(i);
                float l = field.left * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                float t = field.top * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                // getDefaultSize gives the field size in image units; multiplying by the scale
                // gives its size on screen.
                int[] defaultSize = SignField.getDefaultSize(field.fieldType);
                float w = defaultSize[0];
                float h = defaultSize[1];
                float r = l + w * matrixValues[Matrix.MSCALE_X];
                float b = t + h * matrixValues[Matrix.MSCALE_Y];
                float fillWidth = r - l;
                float fillHeight = b - t;
                fillPaint.setColor(field.extraValue);
                canvas.drawRect(l, t, r, b, fillPaint);
                // A new path per field keeps figures from building up across fields.
                Path path = new Path();
                switch (field.fieldType) {
                    // The closed polygon is drawn, then a rectangle is added to the same path and
                    // the path is drawn again, so the polygon is painted twice. The US label uses
                    // size fillWidth/5, and the other labels use 0.7*fillWidth/5.
                    case 1:
                        path.moveTo(l + fillWidth / 6, t + fillHeight / 6);
                        path.rLineTo(fillWidth / 12, 0);
                        path.rLineTo(0, fillHeight / 4);
                        path.rLineTo(fillWidth / 18, 0);
                        path.rLineTo(-fillWidth / 18 - fillWidth / 24, fillHeight / 4);
                        path.rLineTo(-fillWidth / 18 - fillWidth / 24, -fillHeight / 4);
                        path.rLineTo(fillWidth / 18, 0);
                        path.close();
                        canvas.drawPath(path, sealPaint);
                        path.rMoveTo(-fillWidth / 12, fillHeight / 4);
                        path.rLineTo(fillWidth / 4, 0);
                        path.rLineTo(0, fillHeight / 12);
                        path.rLineTo(-fillWidth / 4, 0);
                        path.close();
                        canvas.drawPath(path, sealPaint);
                        float textSize = fillWidth * 0.7f / 5;
                        textPaint.setTextSize(textSize);
                        if (getLanguageIsUS()) {
                            textPaint.setTextSize(fillWidth / 5);
                            canvas.drawText("Sign", l + fillWidth * 0.64f, t + fillHeight / 4 + fillWidth * 2 / 5 / 2, textPaint);
                        } else {
                            canvas.drawText("请在", l + fillWidth * 0.64f, t + fillHeight / 3 + textSize / 2, textPaint);
                            canvas.drawText("此处签署", l + fillWidth * 0.64f, t + fillHeight / 2 + textSize, textPaint);
                        }
                        break;

                    // Draws the seal label above the middle. Below it, an arc from 120 degrees
                    // sweeping 300, a small rectangle, a rectangle rounded only on its top corners
                    // and a thin bar are joined into one path and filled in a single draw.
                    case 2:
                        textPaint.setTextSize(fillWidth / 5);
                        canvas.drawText(getContext().getString(R.string.app_ui_seal), l + fillWidth / 2, t + fillHeight / 2 - fillHeight / 10, textPaint);
                        path.arcTo(new RectF(l + fillWidth / 2 - fillWidth / 10, t + fillHeight / 2, l + fillWidth / 2 + fillWidth / 10, t + fillHeight / 2 + fillWidth / 5), 120, 300, true);
                        float sqrt3 = (float) Math.sqrt(3);
                        path.addRect(l + fillWidth / 2 - fillWidth / 10 / 2, t + fillHeight / 10 + fillHeight / 2 + fillWidth * sqrt3 / 10 / 2, l + fillWidth / 2 + fillWidth / 10 / 2, t + fillHeight / 10 + fillHeight / 2 + fillWidth * sqrt3 / 10 / 2 + fillWidth / 20, Path.Direction.CCW);
                        RectF rect = new RectF(l + fillWidth / 4, t + fillHeight / 2 + fillWidth / 10 + fillWidth * sqrt3 / 10 / 2 + fillWidth / 20, r - fillWidth / 4, t + fillHeight / 2 + fillWidth / 10 + fillWidth * sqrt3 / 10 / 2 + fillWidth / 20 + fillWidth / 12);
                        path.addRoundRect(rect, new float[]{fillWidth / 24, fillWidth / 24, fillWidth / 24, fillWidth / 24, 0, 0, 0, 0}, Path.Direction.CW);
                        path.moveTo(l + fillWidth / 4, t + fillHeight / 2 + fillWidth * sqrt3 / 10 / 2 + fillWidth / 20 + fillWidth / 5);
                        path.rLineTo(fillWidth / 2, 0);
                        path.rLineTo(0, fillHeight / 40);
                        path.rLineTo(-fillWidth / 2, 0);
                        canvas.drawPath(path, sealPaint);
                        break;

                    // Each branch pairs its own save with its own restore. The US text is rotated
                    // 90 degrees about the box center, and the other labels stack three characters
                    // at one-fifth steps of the height.
                    case 5:
                        textPaint.setTextSize(fillWidth / 3);
                        canvas.save();
                        if (getLanguageIsUS()) {
                            canvas.rotate(90, l + fillWidth / 2, t + fillHeight / 2);//最后2个参数是旋转中心点
                            canvas.drawText("Paging seal", l + fillWidth / 10, t + fillHeight / 2, textPaint);
                            canvas.restore();
                        } else {
                            canvas.drawText("骑", l + fillWidth / 2, t + fillHeight / 5 * 1, textPaint);
                            canvas.drawText("缝", l + fillWidth / 2, t + fillHeight / 5 * 2, textPaint);
                            canvas.drawText("章", l + fillWidth / 2, t + fillHeight / 5 * 3, textPaint);
                            canvas.restore();
                        }
                        path.arcTo(new RectF(l + fillWidth / 2 - fillWidth / 10, t + 3 * fillHeight / 4, l + fillWidth / 2 + fillWidth / 10, t + 3 * fillHeight / 4 + fillWidth / 5), 120, 300, true);
                        sqrt3 = (float) Math.sqrt(3);
                        path.addRect(l + fillWidth / 2 - fillWidth / 10 / 2, t + 3 * fillHeight / 4 + fillWidth / 10 + sqrt3 * fillWidth / 10 / 2, l + fillWidth / 2 + fillWidth / 10 / 2, t + 3 * fillHeight / 4 + fillWidth / 10 + 2 * sqrt3 * fillWidth / 10 / 2, Path.Direction.CCW);
                        rect = new RectF(l + fillWidth / 4, t + 3 * fillHeight / 4 + fillWidth / 10 + 2 * sqrt3 * fillWidth / 10 / 2, r - fillWidth / 4, t + 3 * fillHeight / 4 + fillWidth / 10 + 2 * sqrt3 * fillWidth / 10 / 2 + fillWidth / 12);
                        path.addRoundRect(rect, new float[]{fillWidth / 24, fillWidth / 24, fillWidth / 24, fillWidth / 24, 0, 0, 0, 0}, Path.Direction.CW);
                        path.moveTo(l + fillWidth / 4, t + 3 * fillHeight / 4 + fillWidth / 10 + 2 * sqrt3 * fillWidth / 10 / 2 + fillWidth / 10);
                        path.rLineTo(fillWidth / 2, 0);
                        path.rLineTo(0, fillHeight / 40);
                        path.rLineTo(-fillWidth / 2, 0);
                        // The seal figure in the lower quarter is drawn rotated 30 degrees about
                        // (center x, 7/8 of the height). The rotation is wrapped in its own save
                        // and restore so it does not affect later fields.
                        canvas.save();
                        canvas.rotate(30, l + fillWidth / 2, t + fillHeight * 7 / 8);//最后2个参数是旋转中心点
                        canvas.drawPath(path, sealPaint);
                        canvas.restore();
                        break;

                    // The text size is 0.6 of the box height and the baseline sits at 0.75 of it,
                    // so the label is centered both ways.
                    case 3:
                        textPaint.setTextSize(0.6f * fillHeight);
                        canvas.drawText(getContext().getString(R.string.signset_popup_time), l + fillWidth / 2, t + fillHeight * 0.75f, textPaint);
                        break;

                    case 4:
                        textPaint.setTextSize(0.6f * fillHeight);
                        canvas.drawText(getContext().getString(R.string.signset_popup_company), l + fillWidth / 2, t + fillHeight * 0.75f, textPaint);
                        break;
                }

                // Draws a 6 px outline around the box, then a 2 px cross crossSize wide that sits
                // 4 px above the box's top center.
                if (selectedIndex == i) {
                    selectPaint.setStrokeWidth(6);
                    canvas.drawRect(l, t, r, b, selectPaint);
                    selectPaint.setStrokeWidth(2);
                    canvas.drawLine(l + fillWidth / 2 - crossSize / 2, t - crossSize - 4, l + fillWidth / 2 + crossSize / 2, t - 4, selectPaint);
                    canvas.drawLine(l + fillWidth / 2 + crossSize / 2, t - crossSize - 4, l + fillWidth / 2 - crossSize / 2, t - 4, selectPaint);
                }
            }
        }
    }

    public void setImageViewChangedListener(ImageChangedListener listener) {
        this.imageChangedListener = listener;
    }

    /**
     * Gets the image's horizontal scale and two flags from the base class, or 0 and false while a
     * field is being handled.
     */
    public interface ImageChangedListener {
        void onScrollChanged(float scale, boolean scrolledLeft, boolean scrolledRight);
    }
}
