/*
 * Toasts for the map search screens: a plain message, or an AMap search result code.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context, info, Toast.LENGTH_LONG).show();
    }

    public static void showerror(Context context, int rCode) {
        Toast.makeText(context, "搜索失败，错误码：" + rCode, Toast.LENGTH_LONG).show();
    }
}
