/*
 * Handles messages from the MQTT client. Each payload is split into a push id and a JSON body,
 * parsed into ReceivedData, and rebroadcast to the app's own package, after which the push id is
 * acknowledged to the server. currentPushId carries the id from messageArrived into sendIntent.
 */
package com.sohu.kzpush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.gson.Gson;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.data.ReceivedData;
import com.sohu.kzpush.utils.IntentUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ReceiverCallback implements MqttCallback {

    Context context;
    String currentPushId;

    private final static String TAG = "KzAction";

    public ReceiverCallback(Context appContext){
        this.context = appContext;
    }
    @Override
    public void connectionLost(Throwable cause) {
        // Only logs; no reconnection is attempted here.
        Log.d(TAG, "Connection lost");
    }

    /**
     *
     * @param topic return topic which received
     * @param message return message which received
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        String ret = String.format("callback receiving %s and %s", topic, new String(message.getPayload()));
        Log.d(TAG, ret);
        String channel = topic;
        // The limit of 2 splits at the first bar only, so payload abc|{"url":"a|b"} yields id abc
        // and the whole JSON; payloads without a bar are dropped.
        String[] msg = new String(message.getPayload()).split("\\|", 2);
        if (msg.length < 2) {
            return;
        }
        currentPushId = msg[0];
        String data = msg[1];
        ReceivedData receivedData = new Gson().fromJson(data, ReceivedData.class);
        sendIntent(channel, receivedData);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private void sendIntent(String topic, ReceivedData data) {
        Intent callbackIntent = new Intent(PushBuildConfig.CALLBACK_TO_APPS);
        // Restricting the broadcast to this package keeps other apps from receiving the push
        // contents.
        callbackIntent.setPackage(context.getPackageName());
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_CHANNEL, topic);
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_DATA, data.getMessage());
        callbackIntent.putExtra(PushBuildConfig.CALLBACK_TO_APPS_URL, data.getUrl());
        context.sendBroadcast(callbackIntent);
        // RECEIVE_ACK is the constant 1, so every delivered push is acknowledged.
        if (PushBuildConfig.RECEIVE_ACK == 1)
            IntentUtils.ackServer(currentPushId);
    }
}
