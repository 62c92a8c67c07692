package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the Xiaomi push SDK's holder of the registered app id and key. */
class AppInfoProvider {
    private static AppInfoProvider instance;
    private String appId;
    private String appKey;

    static synchronized AppInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new AppInfoProvider();
        }
        return instance;
    }

    void setAppInfo(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    String getAppId() {
        return appId;
    }
}
