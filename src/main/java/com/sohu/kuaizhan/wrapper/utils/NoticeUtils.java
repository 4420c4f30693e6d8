/*
 * Applies the same once-a-day rule as the push check, under its own key. Here shouldCheck only
 * reads the stored time, so the caller must call setCheckTime after checking, or every call keeps
 * returning true.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

public class NoticeUtils {

    private static final String CHECK_SP= "notice_check_time";
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static boolean shouldCheck(Context context) {
        long now = System.currentTimeMillis();
        if (now - getCheckTime(context) > ONE_DAY) {
            return true;
        }
        else {
            return false;
        }
    }

    public static void setCheckTime(Context context) {
        SharedPreferencesUtils.putLong(context, CHECK_SP, System.currentTimeMillis());
    }

    private static long getCheckTime(Context context) {
        return SharedPreferencesUtils.getLong(context, CHECK_SP, 0L);
    }
}
