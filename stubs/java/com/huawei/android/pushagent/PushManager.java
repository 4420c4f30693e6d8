// Stand-in for the Huawei push SDK (2.x), which can't be had here: the app's self-show notifications do not depend
// on normal (pass-through) messages, so switching them has nothing to do here.
package com.huawei.android.pushagent;

import android.content.Context;

public class PushManager {
    public static void enableReceiveNormalMsg(Context context, boolean enable) {
    }
}
