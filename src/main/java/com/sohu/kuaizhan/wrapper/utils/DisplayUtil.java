/*
 * Converts dp to pixels and wraps a color resource in a drawable.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

public class DisplayUtil {
    public static int dip2px(Context context, float dipValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dipValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 纯色的分割线 */
    public static Drawable getDrawable(Context context, int colorResId) {
        return new ColorDrawable(ContextCompat.getColor(context, colorResId));
    }
}
