/*
 * Limits a push check to at most once per day by storing the time of the last check under its own
 * preferences key. shouldCheck both tests and records: when it returns true, the current time is
 * already stored, and the next day-long window starts from that call. When nothing is stored, the
 * default of 0 makes the first call return true.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;

public class CheckPushUtils {

    private static final String CHECK_PUSH= "check_push";
    private static final long ONE_DAY = 24 * 60 * 60 * 1000;

    public static boolean shouldCheck(Context context) {

        long now = System.currentTimeMillis();
        if (now - getCheckTime(context) > ONE_DAY) {
            setCheckTime(context);
            return true;
        }

        return false;
    }

    private static void setCheckTime(Context context) {
        SharedPreferencesUtils.putLong(context, CHECK_PUSH, System.currentTimeMillis());
    }

    private static long getCheckTime(Context context) {
        return SharedPreferencesUtils.getLong(context, CHECK_PUSH, 0L);
    }
}
