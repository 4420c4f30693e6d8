// Stand-in for the Huawei push SDK (2.x), which can't be had here: keeps whether normal messages are received.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    private static boolean sReceiveNormalMsg = true;

    public static void enableReceiveNormalMsg(Context context, boolean enable) {
        sReceiveNormalMsg = enable;
    }

    public static boolean isReceiveNormalMsg() {
        return sReceiveNormalMsg;
    }
}
