package cn.pelveno.localalbum.common;

import android.content.Intent;
import android.net.Uri;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;

import java.io.File;

/**
 * Image file helpers for the album.
 */
public class ImageUtils {

    /**
     * Asks the media scanner to add the file, so a new photo shows up in the gallery folders.
     */
    public static void scanPhoto(File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        SmartSeal.getInstance().sendBroadcast(intent);
    }
}
