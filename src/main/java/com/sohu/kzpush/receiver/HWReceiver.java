/*
 * Receives callbacks from the vendor push agent. A new token is passed to InitPush.initHWStatus,
 * pass-through messages are not handled, and events fall through to the base receiver.
 */
package com.sohu.kzpush.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.sohu.kzpush.push.InitPush;

public class HWReceiver extends PushEventReceiver {

    public static final String URL = "url";

    @Override
    public void onToken(Context context, String token,Bundle extras) {
        //拿token
        InitPush.initHWStatus(context, token);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }
}
