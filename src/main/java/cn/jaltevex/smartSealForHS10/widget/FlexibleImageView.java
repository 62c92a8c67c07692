/*
 * Image view whose height follows its width at the picture's aspect ratio; without a drawable of
 * known size it measures as a plain ImageView.
 */
package cn.jaltevex.smartSealForHS10.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Banner image that fills its width and takes the height that keeps the picture's proportions.
 */
public class FlexibleImageView extends AppCompatImageView {

    public FlexibleImageView(Context context) {
        super(context);
    }

    public FlexibleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer math, e.g. width 1080 and a 750x300 picture give 1080*300/750 = 432; the width
        // spec's mode is ignored and its size is taken as given.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
