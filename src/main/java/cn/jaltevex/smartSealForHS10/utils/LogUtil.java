/*
 * Thin wrappers over android.util.Log under one fixed tag.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

    private static final String TAG = "smartseal";

    public static void d(String msg) {
        // String.valueOf turns a null message into "null" instead of passing null to Log.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
