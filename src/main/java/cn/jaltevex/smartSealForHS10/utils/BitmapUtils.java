/*
 * Decodes an image file at the largest power-of-two reduction that keeps its width at or above the
 * screen width. A first, bounds-only pass reads the size without loading pixels. The sample size
 * then doubles while half of the current reduced width still reaches the screen width.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按屏幕宽度缩小读取本地图片，用于预览
 */
public class BitmapUtils {

    public static Bitmap getScaleBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int inSampleSize = 1;
        // For example, width 4000 on a 1080-pixel screen: 4000/2=2000 passes, so the size becomes
        // 2; 4000/4=1000 fails, so the image decodes at about 2000 pixels wide. An unreadable file
        // leaves outWidth at -1, so the loop is skipped and the second decode returns null.
        while (options.outWidth / (inSampleSize * 2) >= screenWidth) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
