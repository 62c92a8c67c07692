package com.xiaomi.push;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;

/** Stand-in for the Xiaomi push SDK's configuration: the app's package and version. */
public class PushConfigManager {
    private static PushConfigManager instance;
    private final Context context;

    private PushConfigManager(Context context) {
        this.context = context;
    }

    public static synchronized PushConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isEnabled() {
        return !PushEnvironment.isRestricted();
    }

    public void addExtras(Map<String, String> extras) {
        extras.put("package", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            extras.put("app_version", info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // no version to add
        }
    }
}
