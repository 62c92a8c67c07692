/*
 * Static wrapper over the app's default SharedPreferences, opened once when the class loads by
 * using SmartSeal.getInstance(), so that instance must exist before first use. Every write goes
 * through apply(). String lists are flattened into a count under key+"size" plus one entry per
 * index under key+i. For example, key "hist" with ["a","b"] stores histsize=2, hist0="a" and
 * hist1="b".
 */
package cn.jaltevex.smartSealForHS10.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import cn.jaltevex.smartSealForHS10.application.SmartSeal;

import java.util.ArrayList;
import java.util.List;

/**
 * 偏好设置管理类
 *
 */

public class SPUtil {

    private static SharedPreferences mSharedPreferences;

    static {
        init();
    }

    private static void init() {
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(SmartSeal.getInstance());
        }
    }

    /**
     * 存储int数据（只适用于存取长度）
     *
     * @param key
     * @param value
     */
    private static void setInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A missing count reads as 0, which the list methods treat as an empty or absent list.
     */
    private static int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public static void setBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();

    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public static void setString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public static void remove(String key) {
        mSharedPreferences.edit().remove(key).apply();
    }

    public static void clearAll() {
        mSharedPreferences.edit().clear().apply();
    }

    public static void putStrListValue(Context context, String key, List<String> strList) {
        if (null == strList) {
            return;
        }
        // 保存之前先清理已经存在的数据，保证数据的唯一性
        removeStrList(context, key);
        int size = strList.size();
        // 存储List的size
        setInt(key + "size", size);
        // 存储List的每一项
        for (int i = 0; i < size; i++) {
            setString(key + i, strList.get(i));
        }
    }

    private static void removeStrList(Context context, String key) {
        int size = getInt(key + "size");
        // 如果key不存在或者之前的保存的size==0
        if (0 == size) {
            return;
        }
        // 移除保存的size
        remove(key + "size");
        // 移除每一项
        for (int i = 0; i < size; i++) {
            remove(key + i);
        }
    }

    public static List<String> getStrListValue(Context context, String key) {
        List<String> strList = new ArrayList<>();
        int size = getInt(key + "size");
        // 读取每一项
        for (int i = 0; i < size; i++) {
            // An entry missing from storage is added as null rather than skipped, so the returned
            // list always has exactly the stored count of items.
            String itemVal = getString(key + i, null);
            strList.add(itemVal);
        }
        return strList;
    }

}
