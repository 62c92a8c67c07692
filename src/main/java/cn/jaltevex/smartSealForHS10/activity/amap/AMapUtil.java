/*
 * String helper for the map search screens.
 */
package cn.jaltevex.smartSealForHS10.activity.amap;

public class AMapUtil {

    /**
     * True for null, "" or a string of spaces only.
     */
    public static boolean IsEmptyOrNullString(String s) {
        return (s == null) || (s.trim().length() == 0);
    }
}
