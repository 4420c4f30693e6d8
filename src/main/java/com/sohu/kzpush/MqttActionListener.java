/*
 * Reacts to the outcome of an MQTT connect attempt. On success it subscribes the shared client to
 * the push topics. On failure it waits RETRY_DELAY (300000 ms, five minutes) on a Timer thread,
 * then posts a message to a Handler that calls FsPush.retryConnect. The client is held in a static
 * field, so the most recently constructed listener decides which client every instance subscribes
 * with.
 */
package com.sohu.kzpush;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.push.FsPush;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttActionListener implements IMqttActionListener {

    private Handler handler;
    private Timer timer;
    private static int RETRY = 1;
    static MqttAndroidClient client;

    private static final String TAG = "KzAction";

    public MqttActionListener(MqttAndroidClient mqttClient) {
        timer = new Timer();
        client = mqttClient;
        // The Handler binds to the looper of the thread running this constructor, so the retry
        // runs there rather than on the Timer thread; that thread must have a looper.
        handler = new RetryHandler();
    }

    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        Log.e(TAG, "Listen success");
        try {
            // With access id 42 the filter is kzapp/42/#, which matches every subtopic; if this
            // call throws, the client-id subscription below is skipped.
            client.subscribe(String.format("kzapp/%s/#", KzPush.getAccessId()), PushBuildConfig.QOS);
            client.subscribe(String.format("kzapp/%s/#", KzPush.getClientId()), PushBuildConfig.QOS);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        Log.d(TAG, String.format("Listen error %s", exception));
        delayConnect();  // delay 5 minutes to connect
    }

    private void delayConnect() {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(RETRY);
            }
        };
        timer.schedule(task, PushBuildConfig.RETRY_DELAY);
    }

    private static class RetryHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                FsPush.retryConnect();
            } catch (KzPushException e) {
                e.printStackTrace();
            }
        }

    }

}
