/*
 * A shared singleton whose token request only writes a debug log line; no token is ever obtained
 * or returned.
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.app.Activity;

/**
 * 华为推送：本构建没有HMS推送服务，取不到token，只记录日志
 */
public class HMSPushHelper {

    private static final HMSPushHelper INSTANCE = new HMSPushHelper();

    public static HMSPushHelper getInstance() {
        return INSTANCE;
    }

    public void getHMSToken(Activity activity) {
        LogUtil.d("HMS push not available, no HMS token");
    }
}
