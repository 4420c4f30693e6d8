/*
 * Hands out increasing request codes from a static counter: the first call after loading or clear
 * returns 201.
 */
package org.apache.cordova.plugins.sdk.util;

public class RequestUtil {
    private static int mRequestCode = 200;

    public static int getRequestCode() {
        return ++mRequestCode;
    }

    public static void clear() {
        mRequestCode = 200;
    }
}
