package com.xiaomi.mipush.sdk;

import android.content.Context;

/**
 * Stand-in for the Xiaomi push SDK's client (the push service can't be had here). registerPush
 * keeps the app's id and key and, as the SDK does, runs the client-info update
 * (MiPushClient$3, a file of the app) on a worker thread; setAlias keeps the alias.
 */
public class MiPushClient {
    static Context sContext;
    private static String alias;

    public static void registerPush(Context context, String appId, String appKey) {
        sContext = context.getApplicationContext();
        AppInfoProvider.getInstance(sContext).setAppInfo(appId, appKey);
        Logger.log("registerPush " + appId);
        try {
            java.lang.reflect.Constructor<?> update =
                    Class.forName("com.xiaomi.mipush.sdk.MiPushClient$3").getDeclaredConstructor();
            update.setAccessible(true);
            new Thread((Runnable) update.newInstance(), "mipush-client-info").start();
        } catch (ReflectiveOperationException e) {
            Logger.log("no client info update: " + e);
        }
    }

    public static void setAlias(Context context, String newAlias, String category) {
        alias = newAlias;
        Logger.log("setAlias " + newAlias);
    }
}
