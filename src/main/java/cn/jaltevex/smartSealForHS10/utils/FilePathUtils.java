/*
 * Builds a timestamped .jpg File inside a fixed img folder on external storage, creating the
 * folder but not the file.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照图片的保存路径
 */
public class FilePathUtils {

    /**
     * Evaluated once, when the class is first loaded.
     */
    private static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/cn.jaltevex.smartSealForHS10/img/";

    /**
     * 新建一个以时间命名的拍照文件（只建目录，不建文件）
     */
    public static File getImageFile() {
        File dir = new File(IMAGE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The millisecond timestamp gives 17 digits plus ".jpg", so two calls collide only within
        // the same millisecond.
        String name = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
