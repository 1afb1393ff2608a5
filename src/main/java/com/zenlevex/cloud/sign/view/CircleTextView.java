/*
 * A TextView that draws a filled circle in a palette colour with white text centred on it. The
 * colour is fixed once, at construction. A static queue filled by pickColors is shared across
 * instances, and each new view takes the colour at the head of that queue. If the queue is null or
 * empty, the view picks a random palette colour instead. To give n views distinct neighbouring
 * colours, call pickColors(n) before creating them. onMeasure sets the text size from the width,
 * and onDraw then uses it.
 */
package com.zenlevex.cloud.sign.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CircleTextView extends TextView {

    private TextPaint textPaint;
    private Paint fillPaint;
    private int circleColor;

    /**
     * Static queue shared by every instance. pickColors replaces it, and each constructor removes
     * its head, so creation order decides which view gets which colour.
     */
    private static List<String> circleColors;

    public CircleTextView(Context context) {
        super(context);
        initPaints();
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CircleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Stores num consecutive palette entries, from a random start, as the shared queue and returns
     * that same list. Because it is a subList view, callers see it shrink as views consume colors.
     */
    public static List<String> pickColors(int num) {

        // The 23-entry palette is rebuilt on each call, and the returned list is a window onto
        // this local list.
        final List<String> colors = new ArrayList<>();

        colors.add("#CCFF99");
        colors.add("#FFCC99");
        colors.add("#CCCCFF");
        colors.add("#99CCFF");
        colors.add("#FFCCCC");
        colors.add("#FF9966");
        colors.add("#99CCCC");
        colors.add("#99CC66");
        colors.add("#0099CC");
        colors.add("#4db6ac");
        colors.add("#aed581");
        colors.add("#fdd835");
        colors.add("#f2a600");
        colors.add("#ff8a65");
        colors.add("#f48fb1");
        colors.add("#7986cb");
        colors.add("#ADD8E6");
        colors.add("#DEB887");
        colors.add("#C0C0C0");
        colors.add("#AFEEEE");
        colors.add("#FF69B4");
        colors.add("#FFE4B5");
        colors.add("#FFE4E1");

        // The start index lies in [0, size - num), so the window never runs past the end. Example:
        // 23 colours and num 5 give a start of 0..17, and the last window covers indices 17..22.
        int position = (int) (Math.random() * (colors.size() - num));
        circleColors = colors.subList(position, position + num);

        return circleColors;
    }

    private void initPaints() {
        this.setGravity(Gravity.CENTER);
        // The queue is null until pickColors has been called, and empty once earlier views have
        // taken every picked colour.
        if (circleColors == null || circleColors.size() == 0) {
            circleColor = getRandomColor();
        } else {
            // remove(0) goes through the subList into its backing list. The next view therefore
            // gets the next colour, and a list held by the caller of pickColors shrinks as well.
            circleColor = Color.parseColor(circleColors.remove(0));
        }
        fillPaint = new TextPaint();
        fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(circleColor);

        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
    }


    /**
     * Uses the same palette as pickColors and draws a uniform index from 0 to 22, so repeats
     * between views are possible.
     */
    private static int getRandomColor() {
        final List<String> colors = new ArrayList<>();

        colors.add("#CCFF99");
        colors.add("#FFCC99");
        colors.add("#CCCCFF");
        colors.add("#99CCFF");
        colors.add("#FFCCCC");
        colors.add("#FF9966");
        colors.add("#99CCCC");
        colors.add("#99CC66");
        colors.add("#0099CC");
        colors.add("#4db6ac");
        colors.add("#aed581");
        colors.add("#fdd835");
        colors.add("#f2a600");
        colors.add("#ff8a65");
        colors.add("#f48fb1");
        colors.add("#7986cb");
        colors.add("#ADD8E6");
        colors.add("#DEB887");
        colors.add("#C0C0C0");
        colors.add("#AFEEEE");
        colors.add("#FF69B4");
        colors.add("#FFE4B5");
        colors.add("#FFE4E1");
        int position = (int) (Math.random() * colors.size());

        return Color.parseColor(colors.get(position));
    }

    /**
     * Returns the colour fixed at construction, as a packed ARGB int.
     */
    public int getThisColor(){
        return this.circleColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The radius is half the smaller measured side, using integer division before the
        // conversion to float. Example: 75x60 gives 30. The circle is centred at (radius, radius),
        // so in a non-square view it sits against the top-left corner.
        float radius = (width <= height ? width : height) / 2;

        canvas.drawCircle(radius, radius, radius, fillPaint);

        float textLength = textPaint.measureText(getText().toString());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float textBottom = fm.bottom;
        float textTop = fm.top;
        // In the font metrics, top is negative and bottom is positive, both relative to the
        // baseline. Example: top -40 and bottom 10 give an offset of 15. The baseline is placed at
        // radius+15, which centres the glyph box on radius.
        float textOffY = Math.abs((textTop + textBottom) / 2);
        canvas.drawText(getText().toString(), radius - textLength / 2, radius + textOffY, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽-测量规则的大小
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取高-测量规则的大小
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        // The text size follows the width from the measure spec. Example: a spec size of 100 gives
        // 40px text, which suits the single character set by setCircleText.
        textPaint.setTextSize(widthSpecSize / 2.5f);
    }

    public void setCircleText(CharSequence text) {
        // Only the first character is shown. Null or empty input gives an empty label.
        this.setText(!TextUtils.isEmpty(text) ? String.valueOf(text.charAt(0)) : "", BufferType.NORMAL);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
