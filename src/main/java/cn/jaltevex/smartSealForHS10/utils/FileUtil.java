/*
 * Static helpers to create a directory tree, delete one file, and check whether external storage
 * is mounted and write permission is granted.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;

/**
 * 文件工具类：创建目录、删除文件、SD卡检查
 */
public class FileUtil {

    /**
     * 创建目录（含上级目录），返回该目录
     */
    public static File createDirFile(Context context, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned File may still not exist.
            dir.mkdirs();
        }
        return dir;
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Returns false both when nothing exists at path and when deletion fails.
        return file.exists() && file.delete();
    }

    public static boolean isSDCardExist() {
        // Only the mounted read-write state counts; MEDIA_MOUNTED_READ_ONLY returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Only checks the permission; it never asks the user for it.
     */
    public static boolean isHasSDCardPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
