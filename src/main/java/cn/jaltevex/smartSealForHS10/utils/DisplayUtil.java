/*
 * Converts dp to pixels using the app-wide screen density, rounding half up for positive values.
 */
package cn.jaltevex.smartSealForHS10.utils;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;

/**
 * 尺寸换算工具类：dp转px
 */
public class DisplayUtil {

    public static int dp2px(float dpValue) {
        return (int) (dpValue * SmartSeal.screenDensity + 0.5f);
    }
}
