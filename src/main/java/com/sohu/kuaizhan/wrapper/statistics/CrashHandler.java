/*
 * Lazily created process-wide singleton that writes exceptions to the error log, with the handled
 * and report flags shown only in the message.
 */
package com.sohu.kuaizhan.wrapper.statistics;

import android.content.Context;
import android.util.Log;

/**
 * 记录程序处理过的异常.
 */
public class CrashHandler {
    private static final String TAG = "CrashHandler";
    private static CrashHandler sInstance;

    /**
     * synchronized so concurrent first calls create a single instance.
     */
    public static synchronized CrashHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CrashHandler();
        }
        return sInstance;
    }

    public void handleException(Throwable e, boolean handled, boolean report) {
        Log.e(TAG, "handled=" + handled + " report=" + report, e);
    }
}
