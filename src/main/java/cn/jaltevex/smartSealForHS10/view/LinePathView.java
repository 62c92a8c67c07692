/*
 * A drawing view that keeps finished strokes in an offscreen bitmap the size of the view, and the
 * stroke in progress in a Path. Touch events extend the Path, and lifting the finger paints it
 * into the bitmap; onDraw shows the bitmap with the live Path on top. save writes the bitmap as
 * JPEG, optionally cropped to the area whose pixels differ from the background color, so the view
 * must have been laid out before save is called.
 */
package cn.jaltevex.smartSealForHS10.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 手写签名板：手指画线，可清空，可保存为图片（可裁掉四周空白）
 */
public class LinePathView extends View {

    /**
     * Created in onSizeChanged; null until the view gets a nonzero size.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX, lastY;
    /**
     * Set only by a move, so a plain tap does not count as a signature.
     */
    private boolean isTouched = false;
    /**
     * The fill color for the bitmap, and the color clearBlank treats as empty.
     */
    private int backColor = Color.WHITE;

    public LinePathView(Context context) {
        this(context, null);
    }

    public LinePathView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(10);
        paint.setColor(Color.BLACK);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w <= 0 || h <= 0) {
            return;
        }
        // A size change starts a new blank bitmap, so earlier strokes are discarded and isTouched
        // is reset.
        cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        cacheCanvas.drawColor(backColor);
        isTouched = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cacheBitmap != null) {
            // Finished strokes are drawn first, then the stroke still in progress on top.
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                path.reset();
                path.moveTo(x, y);
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move bends the path toward the previous point and ends it at the midpoint,
                // which smooths corners; from (0,0), a move to (10,4) ends the segment at (5,2).
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                lastX = x;
                lastY = y;
                isTouched = true;
                break;
            case MotionEvent.ACTION_UP:
                if (cacheCanvas != null) {
                    // The stroke is copied into the bitmap, which is what save writes, only when
                    // the finger lifts.
                    cacheCanvas.drawPath(path, paint);
                }
                path.reset();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the following move and up events arrive here.
        return true;
    }

    /**
     * 是否已经签过名
     */
    public boolean getTouched() {
        return isTouched;
    }

    /**
     * Affects only the next clear or size change; the current bitmap keeps its old fill until
     * then.
     */
    public void setBackColor(int backColor) {
        this.backColor = backColor;
    }

    public void setPaintWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setPenColor(int color) {
        paint.setColor(color);
    }

    /**
     * 清空签名，底色重新涂为backColor
     */
    public void clear() {
        if (cacheCanvas != null) {
            cacheCanvas.drawColor(backColor);
        }
        path.reset();
        isTouched = false;
        invalidate();
    }

    /**
     * 保存签名图片
     *
     * @param path       保存路径
     * @param clearBlank 是否裁掉四周空白
     * @param blank      裁剪后保留的边距（像素）
     * @return 保存路径
     */
    public String save(String path, boolean clearBlank, int blank) throws IOException {
        // cacheBitmap is null before the first layout, which makes clearBlank or compress throw.
        Bitmap bitmap = cacheBitmap;
        if (clearBlank) {
            bitmap = clearBlank(bitmap, blank);
        }
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // Written as JPEG at quality 100, and the returned string is the path passed in.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        }
        return path;
    }

    /**
     * 裁掉与底色相同的四周空白，留出blank像素边距
     */
    private Bitmap clearBlank(Bitmap bitmap, int blank) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int left = width, top = height, right = -1, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The comparison is exact, so antialiased edge pixels that differ from backColor
                // count as content.
                if (pixels[y * width + x] != backColor) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        // right stays -1 when every pixel matches backColor, and the uncropped bitmap is returned.
        if (right < 0) {
            return bitmap;
        }
        // Margins are clamped to the bitmap. Content at x 100 to 300 in a 500-wide image with
        // blank 20 keeps x 80 to 320, a width of 241.
        left = Math.max(0, left - blank);
        top = Math.max(0, top - blank);
        right = Math.min(width - 1, right + blank);
        bottom = Math.min(height - 1, bottom + blank);
        return Bitmap.createBitmap(bitmap, left, top, right - left + 1, bottom - top + 1);
    }
}
