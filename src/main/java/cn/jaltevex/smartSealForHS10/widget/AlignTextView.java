/*
 * Draws a single-line label with its characters spread evenly across the width inside the padding,
 * so labels of different lengths start and end at the same edges. setAlignText only sets the text
 * and redraws; the spreading happens in onDraw, which falls back to normal TextView drawing when
 * spreading can't apply.
 */
package cn.jaltevex.smartSealForHS10.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 两端对齐的单行标题（如“授权时间:”），字符均匀铺满控件宽度，使不同字数的标题左右对齐
 */
public class AlignTextView extends AppCompatTextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置要两端对齐显示的文字
     */
    public void setAlignText(String text) {
        setText(text);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        TextPaint paint = getPaint();
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        float textWidth = paint.measureText(text);
        // Fewer than two characters leave no gap to divide, and text that fills or overflows the
        // width would need a negative gap, so both cases draw normally.
        if (text.length() < 2 || textWidth >= available) {
            super.onDraw(canvas);
            return;
        }
        // This path skips super.onDraw, which normally applies the current text color and drawable
        // state to the paint, so it sets both itself.
        paint.setColor(getCurrentTextColor());
        paint.drawableState = getDrawableState();
        // Free width is shared among the n-1 gaps, e.g. 100 px free and 60 px of text over 5
        // characters gives (100-60)/4 = 10 px after each character but the last.
        float gap = (available - textWidth) / (text.length() - 1);
        float x = getPaddingLeft();
        float y = getBaseline();
        for (int i = 0; i < text.length(); i++) {
            String c = String.valueOf(text.charAt(i));
            canvas.drawText(c, x, y, paint);
            x += paint.measureText(c) + gap;
        }
    }
}
