/*
 * Draws a 2dp-high bar split at progress/100 of the padded width, optionally with the percentage
 * text placed just after the split point. setProgress and setProgressTextVisibility only change
 * state and invalidate; onDraw computes every position from the current size on each pass.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cn.jaltevex.smartSealForHS10.R;
import cn.jaltevex.smartSealForHS10.utils.DisplayUtil;

/**
 * 带百分比数字的横向进度条：已完成部分、百分比文字、未完成部分
 */
public class NumberProgressBar extends View {

    public enum ProgressTextVisibility {
        Visible, Invisible
    }

    private static final int MAX = 100;
    private int progress = 0;
    private boolean textVisible = true;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(ContextCompat.getColor(context, R.color.blue1));
        unreachedPaint.setColor(ContextCompat.getColor(context, R.color.gray1));
        textPaint.setColor(ContextCompat.getColor(context, R.color.blue1));
        textPaint.setTextSize(DisplayUtil.dp2px(12));
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are ignored rather than clamped, and the previous progress
        // stays.
        if (progress >= 0 && progress <= MAX) {
            this.progress = progress;
            invalidate();
        }
    }

    public void setProgressTextVisibility(ProgressTextVisibility visibility) {
        textVisible = visibility == ProgressTextVisibility.Visible;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 20dp of height within the parent's limits; the width is whatever size the spec
        // carries.
        int height = resolveSize(DisplayUtil.dp2px(20), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        float barHeight = DisplayUtil.dp2px(2);
        // With left 0, right 300 and progress 40, the split falls at 120.
        float reachedEnd = left + (right - left) * progress / MAX;
        if (!textVisible) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
            canvas.drawRect(reachedEnd, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
            return;
        }
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float offset = DisplayUtil.dp2px(3);
        // The text starts 3dp past the split but never runs past the right edge: at progress 100,
        // with right 300 and text 30 pixels wide, it starts at 270 instead of 303.
        float textStart = Math.min(reachedEnd + offset, right - textWidth);
        // The reached part stops 3dp before the text, and max with left stops it from running
        // backwards, so at progress 0 it has zero width.
        canvas.drawRect(left, centerY - barHeight / 2, Math.max(left, textStart - offset), centerY + barHeight / 2, reachedPaint);
        // Subtracting half the sum of ascent and descent places the baseline so the glyphs sit
        // vertically centered on the bar.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + offset;
        // When the text sits against the right edge no room is left, and the unreached part is
        // skipped.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
