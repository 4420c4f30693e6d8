/*
 * Bridges raw push messages of the form "pushId|json" to the rest of the library.
 * handlePushMessage reads the JSON part and broadcasts its url to this package. ackServerFromPush
 * hands the push id to SendAckService. ackServer posts the same signed receipt directly without a
 * service, taking the device token from KzPush.getClientId().
 */
package com.sohu.kzpush.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.data.ReceivedData;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResonpseHandler;
import com.sohu.kzpush.service.SendAckService;

import java.util.HashMap;
import java.util.Map;

public class IntentUtils {

    public static String TAG = "KzPush";

    public static void handlePushMessage(Context context,String message){
        // split drops trailing empty strings, so "12|" yields one part and is ignored;
        // "12|{\"url\":\"u\"}" gives two parts with the JSON second.
        String[] msg= message.split("\\|");
        if(msg.length == 2){
            String data=msg[1];
            ReceivedData receivedData = new Gson().fromJson(data,ReceivedData.class);
            Intent intent = new Intent(PushBuildConfig.CALLBACK_TO_GET_URL);
            intent.setPackage(context.getPackageName());
            // If we want to open some url, put the url to the intent.
            if (!TextUtils.isEmpty(receivedData.getUrl())) {
                intent.putExtra(PushBuildConfig.KEY_GET_URL, receivedData.getUrl());
                context.sendBroadcast(intent);
            }
        }
    }

    public static void ackServerFromPush(Context context,String message) {
        // With no '|' in the message, msg[0] is the whole message, which is then sent as the push
        // id.
        String[] msg= message.split("\\|");
        Intent intent = new Intent(context, SendAckService.class);
        intent.putExtra(PushBuildConfig.KEY_GET_URL, msg[0]);
        context.startService(intent);
    }

    public static void ackServer(String currentPushId) {
        // Same payload as SendAckService.ackServer: a null id skips the request, and a failure
        // while signing returns without sending.
        if (currentPushId != null) {
            Map<String, Object> ack = new HashMap<>();
            ack.put("pushId", currentPushId);
            ack.put("deviceToken", KzPush.getClientId());
            ack.put("receive", 1); // receive = 1 means  the device has received the messages.
            try {
                long timestamp = System.currentTimeMillis() / 1000;
                String sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timestamp);
                ack.put("sign", sign);
                ack.put("timestamp", timestamp);
                ack.put("accessId", KzPush.getAccessId());
            } catch (Exception e) {
                Log.i(TAG, "delivery complete error");
                return;
            }

            KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_ACK_URL), ack, new KzResonpseHandler<String>() {

                @Override
                public void onSuccess(String responseBody) {
                    Log.i(TAG, "delivery complete success" + responseBody);

                }

                @Override
                public void onFailure(String errorStr) {
                    Log.i(TAG, "delivery complete fail" + errorStr);

                }
            });
        }
        Log.d(TAG, "Delivery complete yes");
    }


}
