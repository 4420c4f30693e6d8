/*
 * Sends a delivery receipt for one push and then stops itself. onStartCommand takes the push id
 * from the KEY_GET_URL extra and passes it to ackServer. ackServer builds a signed map of pushId,
 * deviceToken, receive flag, timestamp and accessId and posts it to the ack URL through
 * KzHttpClient. Responses are only logged.
 */
package com.sohu.kzpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResonpseHandler;
import com.sohu.kzpush.utils.KeyUtil;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class SendAckService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted sticky service may be delivered a null intent.
        String currentPushId = intent != null ? intent.getStringExtra(PushBuildConfig.KEY_GET_URL) : null;
        ackServer(currentPushId);
        // The base implementation decides the restart behaviour; outside compatibility mode it
        // returns START_STICKY.
        return super.onStartCommand(intent, flags, startId);
    }

    public void ackServer(String currentPushId) {
        // A null id skips the request but still stops the service below.
        if (currentPushId != null) {
            Map<String, Object> ack = new HashMap<>();
            ack.put("pushId", currentPushId);
            ack.put("deviceToken", SharedPreferencesUtils.getString(this, "deviceToken"));
            ack.put("receive", 1); // receive = 1 means  the device has received the messages.
            try {
                // The signature uses whole seconds, e.g. 1234567 ms becomes 1234, and the same
                // value goes into the map beside the sign.
                long timestamp = System.currentTimeMillis() / 1000;
                String sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timestamp);
                ack.put("sign", sign);
                ack.put("timestamp", timestamp);
                ack.put("accessId", KzPush.getAccessId());
            } catch (Exception e) {
                Log.i("tag", "delivery complete error");
                stopSelf();
                return;
            }

            KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_ACK_URL), ack, new KzResonpseHandler<String>() {

                @Override
                public void onSuccess(String responseBody) {
                    Log.i("tag", "delivery complete success" + responseBody);

                }

                @Override
                public void onFailure(String errorStr) {
                    Log.i("tag", "delivery complete fail" + errorStr);

                }
            });
        }
        // Called right after the post call returns, whatever the outcome of the request.
        stopSelf();
        Log.d("tag", "Delivery complete yes");
    }
}
