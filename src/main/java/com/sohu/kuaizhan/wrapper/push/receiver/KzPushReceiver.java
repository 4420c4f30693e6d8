/*
 * Routes the URL extra of a push broadcast to the app. If MainActivity is marked DEAD it starts
 * MainActivity in a new task, passing the URL as an extra when there is one. Otherwise it posts a
 * SendPushUrlEvent on the default EventBus, but only for a non-empty URL.
 */
package com.sohu.kuaizhan.wrapper.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;
import com.sohu.kzpush.config.PushBuildConfig;

import org.greenrobot.eventbus.EventBus;

public class KzPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra(PushBuildConfig.KEY_GET_URL);
        // The activity is launched even without a URL; the extra is added only when the URL is
        // non-empty.
        if (MainActivity.isActive == MainActivity.DEAD) {
            Intent aIntent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(url)) {
                aIntent.putExtra("INTENT_KEY_TARGET_URL", url);
            }
            // A receiver's context is not an Activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(aIntent);
        }
        else if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new SendPushUrlEvent(url));
        }
    }

}
