/*
 * Gets a single high-accuracy location fix, with an address, through a new AMapLocationClient
 * built on the application context. The client is set to locate once, and it is stopped and
 * destroyed in the first callback. The caller's listener runs only when a location arrives with
 * error code 0. An error is only logged, and a null location does nothing, so the caller gets no
 * callback in either case.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

import android.content.Context;

import cn.jaltevex.smartSealForHS10.utils.LogUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * One-shot AMap location fix: the listener gets the current location once, on success only.
 */
public class AMapLocUtils {

    public void getLonLat(Context context, final LonLatListener lonLatListener) {
        // The application context keeps the client from holding on to the caller, which may be an
        // activity.
        final AMapLocationClient locationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        option.setOnceLocation(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                // The client is released before the result is examined, so each call to getLonLat
                // uses and ends its own client.
                locationClient.stopLocation();
                locationClient.onDestroy();
                if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                    lonLatListener.getLonLat(aMapLocation);
                } else if (aMapLocation != null) {
                    LogUtil.e("定位失败:" + aMapLocation.getErrorCode() + " " + aMapLocation.getErrorInfo());
                }
            }
        });
        locationClient.startLocation();
    }

    public interface LonLatListener {
        void getLonLat(AMapLocation aMapLocation);
    }
}
