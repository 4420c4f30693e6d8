/*
 * Tints the status bar with a color darkened by a black overlay.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

public class StatusBarUtil {
    /** 状态栏着色, alpha 为叠加的黑色透明度(0-255) */
    public static void setColor(Activity activity, int color, int alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Example: color (200, 100, 50) with alpha 51 gives a = 0.8 and a status bar of (160, 80,
        // 40). Alpha 0 leaves the color unchanged.
        float a = 1 - alpha / 255f;
        int shaded = Color.rgb((int) (Color.red(color) * a), (int) (Color.green(color) * a), (int) (Color.blue(color) * a));
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(shaded);
    }
}
