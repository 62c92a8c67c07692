/*
 * Draws a yellow grid of 3-pixel lines over the view, spaced to give about 30 columns and 10 rows.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WangGeView extends View{

    private int wSpace=0,hSpace=0;
    private int width,height;
    private Paint paint;

    public WangGeView(Context context) {
        super(context);
    }

    public WangGeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WangGeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width=MeasureSpec.getSize(widthMeasureSpec);
        height=MeasureSpec.getSize(heightMeasureSpec);
        // Integer division, e.g. width 600 gives 20 px columns and height 95 gives 9 px rows, so
        // the grid may stop short of the edge.
        wSpace=width/30;hSpace=height/10;
        paint=new Paint();
        paint.setColor(Color.YELLOW);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3.0f);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h=0,w=0;
        // Each of the 300 passes draws one horizontal and one vertical line; lines beyond the
        // view's size fall outside it, and a spacing of 0 stacks every line at the edge.
        for (int i = 0; i < 300; i++) {
            canvas.drawLine(0, h, width, h, paint);
            canvas.drawLine(w, 0, w, height, paint);
            h += hSpace;
            w += wSpace;
        }
    }
}
