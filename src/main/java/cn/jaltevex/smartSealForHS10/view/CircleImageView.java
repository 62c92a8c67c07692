/*
 * Clips the image drawing to a circle centered in the view, with a diameter equal to the view's
 * shorter side.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 圆形图片控件，把图片裁成以控件中心为圆心的圆（用于头像）
 */
public class CircleImageView extends AppCompatImageView {

    /**
     * Reused and reset on each draw instead of allocating a new Path per frame.
     */
    private final Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 200 by 100 view gives radius 50, centered at (100, 50).
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clipPath.reset();
        clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore limit the clip to the image drawing; View.draw paints the background
        // before onDraw, so the background stays unclipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
