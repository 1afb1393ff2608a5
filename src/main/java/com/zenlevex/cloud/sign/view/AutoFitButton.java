/*
 * A Button that keeps its label on one line within its width. After each draw it measures the text
 * against the width minus the horizontal padding. While the text is too wide, it lowers the text
 * size in half-pixel steps.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

public class AutoFitButton extends Button{
    public AutoFitButton(Context context) {
        super(context);
    }

    public AutoFitButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fitting runs after super.onDraw, so the frame already drawn keeps the old size. Each
        // setTextSize inside fitTextToWidth asks for a new layout and draw at the smaller size.
        fitTextToWidth();
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(background);
    }


    private void fitTextToWidth() {
        // Shrink the text by half a pixel at a time until it fits the width
        Paint paint = getPaint();
        // The paint is set to the current typeface and size before measuring, so the width check
        // uses what will actually be drawn.
        paint.setTypeface(getTypeface());
        paint.setTextSize(getTextSize());

        float paddings = getPaddingLeft() + getPaddingRight();
        float lengthText = paint.measureText(getText().toString());
        // Example: width 200, padding 10+10 and text 190 gives 210 > 200. The size drops by 0.5px
        // and the check runs again on the new size.
        if (lengthText + paddings > getWidth()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize()-.5f);
            fitTextToWidth();
        }
    }
}
