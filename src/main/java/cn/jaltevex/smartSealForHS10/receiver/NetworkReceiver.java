/*
 * Receives a broadcast, looks up the active network and, when it is Wi-Fi, starts
 * UploadImageService to run the image upload; a mobile connection is only logged.
 */
package cn.jaltevex.smartSealForHS10.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.jaltevex.smartSealForHS10.service.UploadImageService;
import cn.jaltevex.smartSealForHS10.utils.LogUtil;

public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // Any network type other than Wi-Fi or mobile, or no active network at all, is ignored
            // without logging.
            if (activeNetInfo != null && (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
                LogUtil.d("现在的网络状态为：" + activeNetInfo.getType());
                // 1 is the value of ConnectivityManager.TYPE_WIFI, so only a Wi-Fi connection
                // starts the upload service.
                if (activeNetInfo.getType() == 1) {
                    context.startService(new Intent(context, UploadImageService.class));
                }
            }
        }
    }

}
