/*
 * True for null or zero-length strings, via TextUtils.isEmpty.
 */
package com.sohu.kzpush.utils;

import android.text.TextUtils;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
