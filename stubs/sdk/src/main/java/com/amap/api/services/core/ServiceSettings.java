package com.amap.api.services.core;

import android.content.Context;

/**
 * Stand-in for AMap search's settings (com.amap.api:search; AMap's servers can't be reached here):
 * the privacy consent, which gates nothing here, as the stand-in's searches send nothing anywhere.
 */
public class ServiceSettings {

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
