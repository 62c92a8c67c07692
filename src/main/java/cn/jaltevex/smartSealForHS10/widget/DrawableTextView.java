/*
 * TextView that keeps a left icon and its text together as one centered block when it is
 * horizontally centered on a single line. onDraw draws the view twice under two clips: the left
 * part shifted right so the icon sits just before the text, and the right part unshifted so the
 * already centered text stays put. Every other case draws normally.
 */
package cn.jaltevex.smartSealForHS10.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * 带图标的 TextView：水平居中时，左侧图标与文字作为一个整体居中，而不是图标贴在控件左边
 */
public class DrawableTextView extends AppCompatTextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable left = getCompoundDrawables()[0];
        boolean centered = (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
        if (left != null && centered && getLineCount() == 1) {
            // 文字宽 + 图标间距 + 图标宽 = 内容宽；文字本身已居中，只把图标平移到文字左侧
            float contentWidth = getPaint().measureText(getText().toString())
                    + getCompoundDrawablePadding() + left.getBounds().width();
            // Free width is split evenly, e.g. 300 px inside the padding and 200 px of content
            // give an offset of 50; without free space the view draws normally.
            float offset = (getWidth() - getPaddingLeft() - getPaddingRight() - contentWidth) / 2;
            if (offset > 0) {
                float textStart = getPaddingLeft() + offset + left.getBounds().width() + getCompoundDrawablePadding();
                canvas.save();
                // First pass: only the area left of where the text starts, shifted by offset,
                // which moves the icon from the padding edge to sit next to the text.
                canvas.clipRect(0, 0, textStart, getHeight());
                canvas.translate(offset, 0);
                super.onDraw(canvas);
                canvas.restore();
                canvas.save();
                // Second pass: the area from textStart rightward, unshifted, so the text is drawn
                // in its own place.
                canvas.clipRect(textStart, 0, getWidth(), getHeight());
                super.onDraw(canvas);
                canvas.restore();
                return;
            }
        }
        super.onDraw(canvas);
    }
}
