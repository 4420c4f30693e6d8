// Stand-in for the Huawei push SDK (2.x), which can't be had here: hands the REGISTRATION broadcast to onToken.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushEventReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (PushManager.ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, intent.getStringExtra(PushManager.EXTRA_TOKEN), intent.getExtras());
        }
    }

    public abstract void onToken(Context context, String token, Bundle extras);

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
