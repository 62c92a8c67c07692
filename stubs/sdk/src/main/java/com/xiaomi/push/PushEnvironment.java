package com.xiaomi.push;

/** Stand-in for the Xiaomi push SDK's environment check: restricted when push is turned off. */
public class PushEnvironment {
    public static boolean isRestricted() {
        return Boolean.getBoolean("mipush.restricted");
    }
}
