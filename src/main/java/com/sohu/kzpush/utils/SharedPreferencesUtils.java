/*
 * Adds two-argument getters that call the inherited three-argument ones with fixed defaults.
 */
package com.sohu.kzpush.utils;

import android.content.Context;

/**
 * 推送库的存储, 与应用共用; 没有的字符串为 null, 没有的数字为 0.
 */
public class SharedPreferencesUtils extends com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils {

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static long getLong(Context context, String key) {
        // The int 0 widens to the long default.
        return getLong(context, key, 0);
    }
}
