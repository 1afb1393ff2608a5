/*
 * Shows one contract page bitmap and paints its signing fields over it. Each field in fieldList
 * carries a bitmap-space rect that onDraw and hitField map to view coordinates through the scale
 * and translation of the image matrix, copied into matrixValues. A field is drawn either as a
 * placeholder or with the value the hosting SignActivity returns for its type. dispatchTouchEvent
 * selects the field under a down and reports a tap within the touch slop to FieldClickListener,
 * while single-pointer events also feed TransformListener. Fields appear only after setPage has
 * received a non-null bitmap.
 */
package com.zenlevex.cloud.sign.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.zenlevex.cloud.sign.R;
import com.zenlevex.cloud.sign.activity.SignActivity;
import com.zenlevex.cloud.sign.util.CommonUtils;
import com.google.gson.Gson;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignImageView extends BaseImageView {
    private Paint loadingStrokePaint, loadingFillPaint, highlightPaint, borderPaint;
    private TextPaint signTextPaint, loadingTextPaint, companyTextPaint;

    /**
     * Field JSON objects with fieldtype and left, top, width and height in bitmap pixels; the
     * company branch of onDraw may widen "width" in place.
     */
    private JSONArray fieldList;
    private int loadState; // 0：开始加载或加载失败，1：加载成功
    private int touchSlop;
    private float downX, downY;
    /**
     * Index into fieldList of the field hit on ACTION_DOWN, or -1; it stays set after ACTION_UP,
     * so onDraw keeps that highlight until the next down.
     */
    private int selectedField = -1;
    /**
     * Overwritten by each pagingseal field while drawing and read only in that branch.
     */
    private boolean folio;
    private int docId;

    /**
     * Size of the last non-null bitmap passed to setPage; a null bitmap does not clear it.
     */
    public int imageWidth, imageHeight;
    private int pageIndex;

    /**
     * Copy of the image matrix values, refreshed on each ACTION_DOWN and each onDraw.
     */
    float[] matrixValues = new float[9];
    /**
     * Set only when the context is a SignActivity, which the cast requires to implement this
     * interface; with no listener, touches never select a field.
     */
    private FieldClickListener fieldClickListener;
    private TransformListener imageChangedListener;

    public SignImageView(Context context) {
        super(context);
        initPaints();
    }

    public SignImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public SignImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        // Scaled touch slop in pixels, the tap radius checked on ACTION_UP.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        if (getContext() instanceof SignActivity) {
            fieldClickListener = (FieldClickListener) getContext();
        }

        // Sizes here are fixed pixels; signTextPaint and companyTextPaint get their text size per
        // field in onDraw, in step with the zoomed field.
        loadingTextPaint = new TextPaint();
        loadingTextPaint.setTextSize(80);
        loadingTextPaint.setStrokeWidth(6);
        loadingTextPaint.setColor(getResources().getColor(R.color.divider_background));
        loadingTextPaint.setFakeBoldText(true);
        loadingTextPaint.setTextAlign(Paint.Align.CENTER);

        loadingFillPaint = new Paint();
        loadingFillPaint.setStyle(Paint.Style.FILL);
        loadingFillPaint.setColor(getResources().getColor(R.color.colorPrimary));
        loadingFillPaint.setAlpha(150);
        loadingStrokePaint = new Paint();
        loadingStrokePaint.setColor(Color.parseColor("#9D2823"));
        loadingStrokePaint.setAlpha(150);

        highlightPaint = new Paint();
        highlightPaint.setStyle(Paint.Style.STROKE);
        highlightPaint.setStrokeWidth(6);
        highlightPaint.setColor(Color.RED);

        signTextPaint = new TextPaint();
        signTextPaint.setColor(Color.parseColor("#9D2823"));
        signTextPaint.setFakeBoldText(true);
        signTextPaint.setTextAlign(Paint.Align.CENTER);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#666666"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);

        companyTextPaint = new TextPaint();
        companyTextPaint.setColor(Color.BLACK);
        companyTextPaint.setFakeBoldText(true);
        companyTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * A null bitmap clears the image and brings back the loading text, but keeps pageIndex,
     * fieldList and docId from the previous page.
     */
    public void setPage(int pageIndex, Bitmap imageBitmap, JSONArray fieldList, int docId) {
        if (imageBitmap != null) {
            this.pageIndex = pageIndex;
            this.imageWidth = imageBitmap.getWidth();
            this.imageHeight = imageBitmap.getHeight();
            this.fieldList = fieldList;
            this.docId = docId;
            setImageBitmap(imageBitmap);

            loadState = 1;
        } else {
            setImageBitmap(null);
            loadState = 0;
        }
    }

    /**
     * Maps the field rect to view coordinates with the scale and translation in matrixValues, so
     * it reflects the last ACTION_DOWN or onDraw and ignores rotation. Example: left 100 and width
     * 200 at scale 0.5 with translation 20 span 70 to 170; points on an edge are misses.
     */
    public boolean hitField(JSONObject field, float x, float y) {
        float left = matrixValues[Matrix.MTRANS_X] + field.optInt("left") * matrixValues[Matrix.MSCALE_X];
        float top = matrixValues[Matrix.MTRANS_Y] + field.optInt("top") * matrixValues[Matrix.MSCALE_Y];
        float right = left + field.optInt("width") * matrixValues[Matrix.MSCALE_X];
        float bottom = top + field.optInt("height") * matrixValues[Matrix.MSCALE_Y];
        return x > left && x < right && y > top && y < bottom;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Hit-testing runs here before the view's own handling. A down on a field returns true
        // without calling super, so the base class never sees that down and the scroll report
        // below is skipped; later events of the gesture still reach super.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                getImageMatrix().getValues(matrixValues);
                // 激活域数据
                selectedField = -1;
                // The first field in list order that contains the point wins.
                if (fieldList != null && fieldClickListener != null) {
                    for (int i = 0; i < fieldList.length(); i++) {
                        JSONObject item = fieldList.optJSONObject(i);
                        if (hitField(item, downX, downY)) {
                            selectedField = i;
                            return true;
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (selectedField != -1) {
                    float x = event.getX();
                    float y = event.getY();
                    // 点击在移动范围内
                    if (Math.abs(x - downX) * Math.abs(x - downX) + Math.abs(y - downY) * Math.abs(y - downY) < touchSlop * touchSlop) {
                        String fieldType = null;
                        if (fieldList != null && fieldList.length() > 0) {
                            fieldType = fieldList.optJSONObject(selectedField).optString("fieldtype");
                        }
                        fieldClickListener.onFieldClick(SignImageView.this, pageIndex, selectedField, fieldType);
                    }
                }
                break;
        }

        // Reported only for one-pointer events; scale is read from matrixValues, last filled on
        // ACTION_DOWN or in onDraw, not from the current matrix.
        if (event.getPointerCount() == 1 && imageChangedListener != null) {
            boolean[] currentScrolledStatus = getCurrentScrolledStatus();
            float scale = matrixValues[Matrix.MSCALE_X];
            imageChangedListener.onScrollChanged(scale, currentScrolledStatus[0], currentScrolledStatus[1]);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * 获取语言状态
     */
    public boolean getLanguageIsUS() {
        // Only the country is checked: a locale of en-GB returns false and es-US returns true.
        Locale locale = getResources().getConfiguration().locale;
        String country = locale.getCountry();
        if (country.equals("US")){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before a page loads, only the localized loading text is drawn, with its baseline at the
        // view center.
        if (loadState == 0) {
            canvas.drawText(getContext().getString(R.string.loading), getWidth() / 2, getHeight() / 2, loadingTextPaint);
        } else {
            if (fieldList == null || fieldList.length() == 0) {
                return;
            }

            float l, t, r, b, w, h;
            // Refreshed every frame, so hitField and the listener use the transform last drawn.
            getImageMatrix().getValues(matrixValues);
            for (int i = 0; i < fieldList.length(); i++) {
                JSONObject item = fieldList.optJSONObject(i);
                String fieldType = item.optString("fieldtype");
                // Bitmap-to-view mapping: left 100 at scale 2 with translation -50 gives l = 150;
                // r and b add the scaled width and height.
                l = item.optInt("left") * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MTRANS_X];
                t = item.optInt("top") * matrixValues[Matrix.MSCALE_Y] + matrixValues[Matrix.MTRANS_Y];
                r = l + item.optInt("width") * matrixValues[Matrix.MSCALE_X];
                b = t + item.optInt("height") * matrixValues[Matrix.MSCALE_Y];
                w = (r - l);
                h = (b - t);
                Path path = new Path();
                // Each branch fetches its value from the hosting SignActivity, so the context must
                // be one; a field of an unknown type draws nothing but can still be highlighted.
                switch (fieldType) {
                    case "sign":
                        Bitmap signBitmap = (Bitmap) ((SignActivity) getContext()).getFieldValue(fieldType);
                        // With no signature yet, the field shows a filled box, a small icon traced
                        // with relative moves and hint text, all sized as fractions of w and h so
                        // they follow the zoom.
                        if (signBitmap == null) {
                            // fill rect
                            canvas.drawRect(l, t, r, b, loadingFillPaint);

                            // draw sign
                            path.moveTo(l + w / 6, t + h / 5);
                            path.rLineTo(w / 12, 0);
                            path.rLineTo(0, h / 4);
                            path.rLineTo(w / 18, 0);
                            path.rLineTo(-w / 18 - w / 24, h / 4);
                            path.rLineTo(-w / 18 - w / 24, -h / 4);
                            path.rLineTo(w / 18, 0);
                            path.close();
                            canvas.drawPath(path, loadingStrokePaint);

                            path.rMoveTo(-w / 12, h / 4);
                            path.rLineTo(w / 4, 0);
                            path.rLineTo(0, h / 12);
                            path.rLineTo(-w / 4, 0);
                            path.close();
                            canvas.drawPath(path, loadingStrokePaint);

                            // hint text
                            float msize = w / 5 * 0.7f;
                            signTextPaint.setTextSize(w / 5 * 0.7f);
                            if (getLanguageIsUS()){
                                signTextPaint.setTextSize(w / 5);
                                canvas.drawText("Sign", w * 0.64f + l, w * 2 / 5 / 2 + (h / 4 + t), signTextPaint);
                            }else {
                                canvas.drawText("请在", w * 0.64f + l, h / 3 + t + msize / 2, signTextPaint);
                                canvas.drawText("此处签署", w * 0.64f + l, msize + (h / 2 + t), signTextPaint);
                            }

                            postInvalidate();
                        } else {
                            Rect srcRect = new Rect(0, 0, signBitmap.getWidth(), signBitmap.getHeight());
                            RectF dstRect = null;
                            double ratio = (double) signBitmap.getWidth() / signBitmap.getHeight();
                            // Wide bitmaps (ratio at least 1.5) fill the field width and narrower
                            // ones fill its height, aspect kept: a 300x100 bitmap in a field 150
                            // wide is drawn 150x50, and a 100x100 one in a field 80 high is drawn
                            // 80x80.
                            if (ratio >= 1.5) {
                                dstRect = new RectF(l, t, r, w * signBitmap.getHeight() / signBitmap.getWidth() + t);
                            } else if (ratio < 1.5) {
                                dstRect = new RectF(l, t, h * signBitmap.getWidth() / signBitmap.getHeight() + l, b);
                            }
                            canvas.drawBitmap(signBitmap, srcRect, dstRect, loadingStrokePaint);
                            postInvalidate();
                        }

                        break;
                    case "seal":
                        Bitmap sealBitmap = (Bitmap) ((SignActivity) getContext()).getFieldValue(fieldType);
                        // Placeholder: a filled box, the seal label above center and an icon whose
                        // size follows w, except for its base line of height h / 40.
                        if (sealBitmap == null) {
                            // fill rect
                            canvas.drawRect(l, t, r, b, loadingFillPaint);

                            // hint text
                            signTextPaint.setTextSize(w / 5);
                            canvas.drawText(getContext().getString(R.string.app_ui_seal), w / 2 + l, h / 2 + t - h / 10, signTextPaint);

                            // 印图标
                            path.arcTo(new RectF(l + w / 2 - w / 10, t + h / 2, l + w / 2 + w / 10, t + h / 2 + w / 5), 120, 300, true);
                            float sqrt3 = (float) Math.sqrt(3);
                            path.addRect(l + w / 2 - w / 10 / 2, t + h / 10 + h / 2 + sqrt3 * w / 10 / 2, l + w / 2 + w / 10 / 2, t + h / 10 + h / 2 + w / 20 + sqrt3 * w / 10 / 2, Path.Direction.CCW);
                            path.addRoundRect(new RectF(l + w / 4, t + h / 2 + w / 10 + sqrt3 * w / 10 / 2 + w / 20, r - w / 4, t + h / 2 + w / 10 + sqrt3 * w / 10 / 2 + w / 20 + w / 12), new float[]{w / 24, w / 24, w / 24, w / 24, 0, 0, 0, 0}, Path.Direction.CW);
                            path.moveTo(l + w / 4, t + h / 2 + sqrt3 * w / 10 / 2 + w / 20 + w / 5);
                            path.rLineTo(w / 2, 0);
                            path.rLineTo(0, h / 40);
                            path.rLineTo(-w / 2, 0);
                            canvas.drawPath(path, loadingStrokePaint);
                        } else {
                            Rect srcRect = new Rect(0, 0, sealBitmap.getWidth(), sealBitmap.getHeight());
                            RectF dstRect = null;
                            double ratio = (double) sealBitmap.getWidth() / sealBitmap.getHeight();
                            // Same fitting as for signatures but split at ratio 1: a 200x100 seal
                            // in a field 120 wide becomes 120x60.
                            if (ratio > 1) {
                                dstRect = new RectF(l, t, r, w * sealBitmap.getHeight() / sealBitmap.getWidth() + t);
                            } else if (ratio <= 1) {
                                dstRect = new RectF(l, t, h * sealBitmap.getWidth() / sealBitmap.getHeight() + l, b);
                            }
                            canvas.drawBitmap(sealBitmap, srcRect, dstRect, loadingStrokePaint);
                        }
                        break;
                    case "pagingseal":
                        // Non-folio fields take the page's own bitmap from
                        // getSealBitmap(pageIndex); for folio fields, getPagingSealBitmap(0) only
                        // decides between the placeholder and the branch below, which may swap in
                        // another bitmap.
                        folio = item.optBoolean("isfolio");
                        Bitmap pagingSealBitmap;
                        if (!folio) {
                            pagingSealBitmap = ((SignActivity) getContext()).getSealBitmap(pageIndex);
                        } else {
                            pagingSealBitmap = ((SignActivity) getContext()).getPagingSealBitmap(0);
                        }
                        if (pagingSealBitmap == null) {
                            // fill rect
                            canvas.drawRect(l, t, r, b, loadingFillPaint);

                            // hint text
                            signTextPaint.setTextSize(w / 3);
                            canvas.save();
                            float sqrt3 = (float) Math.sqrt(3);
                            // The US text is rotated 90 degrees about the field center so it runs
                            // down the strip; the Chinese label is three characters stacked at
                            // 1/5, 2/5 and 3/5 of the height.
                            if (getLanguageIsUS()){
                                canvas.rotate(90, w / 2 + l, h / 2 + t);
                                canvas.drawText("Paging seal", w / 10 + l, h / 2 + t, signTextPaint);
                                canvas.restore();
                            }else {
                                canvas.drawText("骑", w / 2 + l, h * 1 / 5 + t, signTextPaint);
                                canvas.drawText("缝", w / 2 + l, h * 2 / 5 + t, signTextPaint);
                                canvas.drawText("章", w / 2 + l, h * 3 / 5 + t, signTextPaint);
                            }
                            // 印图标
                            path.arcTo(new RectF(l + w / 2 - w / 10, t + h * 3 / 4, l + w / 2 + w / 10, t + h * 3 / 4 + w / 5), 120, 300, true);

                            path.addRect(l + w / 2 - w / 10 / 2, t + w / 10 + h * 3 / 4 + sqrt3 * w / 10 / 2, l + w / 2 + w / 10 / 2, t + w / 10 + h * 3 / 4 + 2 * sqrt3 * w / 10 / 2, Path.Direction.CCW);
                            path.addRoundRect(new RectF(l + w / 4, t + w / 10 + h * 3 / 4 + 2 * sqrt3 * w / 10 / 2, r - w / 4, t + w / 10 + h * 3 / 4 + 2 * sqrt3 * w / 10 / 2 + w / 12), new float[]{w / 24, w / 24, w / 24, w / 24, 0, 0, 0, 0}, Path.Direction.CW);
                            path.moveTo(l + w / 4, t + w / 10 + h * 3 / 4 + 2 * sqrt3 * w / 10 / 2 + w / 10);
                            path.rLineTo(w / 2, 0);
                            path.rLineTo(0, h / 40);
                            path.rLineTo(-w / 2, 0);
                            canvas.save();
                            // The seal icon sits in the lower quarter and is tilted 30 degrees
                            // about a point at 7/8 of the field height.
                            canvas.rotate(30, l + w / 2, h * 7 / 8 + t);
                            canvas.drawPath(path, loadingStrokePaint);
                            canvas.restore();
                        } else {
                            // Applies only when docId is in SignActivity.signedContractIds. Fields
                            // with left 0 use getPagingSealBitmap(1) and all others use
                            // getPagingSealBitmap(0). With pagingSealPosition {3, 5}, page 3 gets
                            // a blank 1x1 left seal and page 7 a blank right seal.
                            if (folio) {
                                List<Integer> docIdList = SignActivity.signedContractIds;
                                for (int j = 0; j < docIdList.size(); j++) {
                                    Log.i("SignImageView", "onDraw: " + docId + "docIdList:" + new Gson().toJson(docIdList) + "j" + ":" + j);
                                    if (docId == docIdList.get(j)) {
                                        int leftFieldNum = item.optInt("left");
                                        if (leftFieldNum == 0) {// 左边骑缝章
                                            if (pageIndex == SignActivity.pagingSealPosition[0]) {// 首页不展示左骑缝章
                                                pagingSealBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                            } else {
                                                pagingSealBitmap = ((SignActivity) getContext()).getPagingSealBitmap(1);
                                            }
                                        } else { // 右边骑缝章
                                            if (pageIndex == (SignActivity.pagingSealPosition[0] + SignActivity.pagingSealPosition[1] - 1)) {// 尾页不展示右骑缝章
                                                pagingSealBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                                            } else {
                                                pagingSealBitmap = ((SignActivity) getContext()).getPagingSealBitmap(0);
                                            }
                                        }
                                        invalidate();
                                    }
                                }
                            }
                            Rect srcRect = new Rect(0, 0, pagingSealBitmap.getWidth(), pagingSealBitmap.getHeight());
                            RectF dstRect;
                            // MSCALE_X sizes both axes; left seals are anchored at l.
                            if (item.optInt("left") == 0) {// 左边骑缝章
                                if (pagingSealBitmap.getHeight() * matrixValues[Matrix.MSCALE_X] > h) {// 判断图片的高是否大于区域高
                                    // Example: h 100 on screen, a 50x400 bitmap and scale 0.5
                                    // give factor 0.25 and a rect 12.5 wide and 100 tall.
                                    float scale = h / pagingSealBitmap.getHeight();// 缩放比例
                                    dstRect = new RectF(l, t, scale * pagingSealBitmap.getWidth() + l, h + t);
                                } else {
                                    dstRect = new RectF(l, t, pagingSealBitmap.getWidth() * matrixValues[Matrix.MSCALE_X] + l, pagingSealBitmap.getHeight() * matrixValues[Matrix.MSCALE_X] + t);
                                }
                            } else {// 右边骑缝章
                                // Mirror of the left case: the rect is fitted the same way but
                                // ends at the field's right edge r.
                                if (pagingSealBitmap.getHeight() * matrixValues[Matrix.MSCALE_X] > h) {// 判断图片的高是否大于区域高
                                    float scale = h / pagingSealBitmap.getHeight(); // 缩放比例
                                    dstRect = new RectF(r - scale * pagingSealBitmap.getWidth(), t, r, h + t);
                                } else {
                                    dstRect = new RectF(r - pagingSealBitmap.getWidth() * matrixValues[Matrix.MSCALE_X], t, r, pagingSealBitmap.getHeight() * matrixValues[Matrix.MSCALE_X] + t);
                                }
                            }
                            canvas.drawBitmap(pagingSealBitmap, srcRect, dstRect, loadingStrokePaint);
                        }
                        break;
                    case "company":
                        String companyText = (String) ((SignActivity) getContext()).getFieldValue(fieldType);
                        TextPaint textPaint = companyTextPaint;
                        // An empty company value falls back to the localized placeholder, drawn
                        // with the hint paint instead of black.
                        if (TextUtils.isEmpty(companyText)) {
                            companyText = getContext().getString(R.string.signset_popup_company);
                            textPaint = signTextPaint;
                        }
                        textPaint.setTextSize(h * 0.6f);
                        // w becomes the text width plus 0.6h of padding, and the border spans the
                        // wider of the field and that width.
                        w = textPaint.measureText(companyText) + h * 0.6f;
                        canvas.drawText(companyText, l + w / 2, t + h * 3 / 4, textPaint);
                        canvas.drawRect(l, t, r > l + w ? r : l + w, b, borderPaint);
                        // Converts the drawn width back to bitmap units and grows the stored field
                        // width, so later hit tests and highlights cover the text; the width never
                        // shrinks. Example: text 200 px wide with 30 px padding at scale 0.5 gives
                        // 460, which replaces a width of 400.
                        float newWidth = w / matrixValues[Matrix.MSCALE_X];
                        if (newWidth > item.optInt("width")) {
                            try {
                                item.put("width", newWidth);
                            } catch (Exception ignored) {

                            }
                        }
                        break;

                    case "signdate":
                        companyTextPaint.setTextSize(h * 0.6f);
                        String dateText = (String) ((SignActivity) getContext()).getFieldValue(fieldType);
                        // The date text is laid out like the company text, but its border keeps
                        // the field width, with r capped at CommonUtils.getMinScreenSide.
                        w = companyTextPaint.measureText(dateText) + h * 0.6f;
                        canvas.drawText(dateText, l + w / 2, t + h * 3 / 4, companyTextPaint);
                        if (r > CommonUtils.getMinScreenSide(getContext())) {
                            r = CommonUtils.getMinScreenSide(getContext());
                        }
                        canvas.drawRect(l, t, r, b, borderPaint);
                        break;
                }

                // draw highlight
                if (selectedField == i) {
                    highlightPaint.setStrokeWidth(6);
                    canvas.drawRect(l, t, r, b, highlightPaint);
                }
            }
        }
    }

    public void setImageViewChangedListener(TransformListener transformListener) {
        this.imageChangedListener = transformListener;
    }

    /**
     * fieldIndex is the position in fieldList; fieldType is that field's "fieldtype", or null if
     * the list is empty.
     */
    public interface FieldClickListener {
        /**
         * 点击域事件
         */
        void onFieldClick(SignImageView sealImageView, int pageIndex, int fieldIndex, String fieldType);
    }

    /**
     * scale is MSCALE_X of the last matrix read; the two flags are entries 0 and 1 of
     * getCurrentScrolledStatus.
     */
    public interface TransformListener {
        /**
         * View变换
         */
        void onScrollChanged(float scale, boolean isTop, boolean isBottom);
    }
}
