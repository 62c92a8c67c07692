package com.xiaomi.push;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Stand-in for the Xiaomi push SDK's device information, read from the platform. */
public class DeviceInfoUtils {
    private static int spaceId = -1;

    /** The IMEI, or null without READ_PHONE_STATE or where the platform refuses it. */
    public static String getImei(Context context) {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public static String getSecondaryId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The space id is the Android user the app runs as. */
    public static void prepareSpaceId(Context context, String packetId) {
        spaceId = Process.myUid() / 100000;
    }

    public static int getSpaceId() {
        return spaceId;
    }
}
