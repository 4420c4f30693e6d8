package com.sohu.kuaizhan.wrapper.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.push.event.SendPushUrlEvent;

import org.greenrobot.eventbus.EventBus;

public class KzPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String url = intent.getStringExtra("get_url");
        if (MainActivity.isActive == 0) {
            Intent aIntent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(url)) {
                aIntent.putExtra("INTENT_KEY_TARGET_URL", url);
            }
            aIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(aIntent);
        }
        else if (!TextUtils.isEmpty(url)) {
            EventBus.getDefault().post(new SendPushUrlEvent(url));
        }
    }

}
