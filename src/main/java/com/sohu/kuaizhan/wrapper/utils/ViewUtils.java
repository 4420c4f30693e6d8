/*
 * Small view helpers for visibility and z-order.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.view.View;

public class ViewUtils {

    /**
     * false uses INVISIBLE, not GONE, so the hidden view still takes up its space in the layout.
     */
    public static void setVisible(View view, boolean visible) {
        if (visible)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for VISIBLE; both INVISIBLE and GONE read as false.
     */
    public static boolean getVisible(View view) {
        return (view.getVisibility() == View.VISIBLE);
    }

    public static void bringToFront(View v){
        v.bringToFront();
    }
}
