/*
 * Detects the device maker by comparing Build.MANUFACTURER, ignoring case.
 */
package com.sohu.kzpush.utils;

import android.os.Build;

public class MachineJudgeUtils {
    /** 华为的 EMUI 系统 */
    public static boolean isEMUI() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
