// Stand-in for the Xiaomi push SDK, which can't be had here.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final long SUCCESS = 0;
    public static final long APP_REFUSED = 1;
}
