/*
 * Keeps the FS MQTT connection alive in the background. Each start command re-initialises FsPush
 * and records FS as the active push type in shared preferences. Every five minutes a timer checks
 * whether FsPush.client exists but is disconnected, and if so posts a message whose handler calls
 * FsPush.retryConnect. onDestroy cancels the timer.
 */
package com.sohu.kzpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.push.FsPush;
import com.sohu.kzpush.push.InitPush;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PushService extends Service {
    private Timer timer = new Timer();
    private Handler handler;
    private static final String TAG = "PushSerivce";

    private static final int CHECK_PERIOD = 1000 * 60 * 5; // (ms) check the alive of mqtt connection.

    private static class RetryHandler extends Handler {
        public void handleMessage(Message msg) {
            try {
                FsPush.retryConnect();
                Log.d(TAG, "Retry connect from PushService");
            } catch (KzPushException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs on the main thread, so the no-argument Handler binds to the main Looper
        // and retries run there rather than on the timer thread.
        handler = new RetryHandler();
        // Monitor the connection state of mqtt, retry connection if necessary.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // A null client means no connection has been created yet, so no retry is posted.
                if (FsPush.client != null &&
                        !FsPush.client.isConnected()) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        timer.schedule(task, CHECK_PERIOD, CHECK_PERIOD);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Init the mqtt
        try {
            FsPush.initializeFSPush(this);
            SharedPreferencesUtils.putInt(PushService.this, PushBuildConfig.KEY_PUSH_TYPE, InitPush.FS);
            Log.d(TAG, "PushService reload mqtt");
        } catch (KzPushException e) {
            e.printStackTrace();
        }
        // The system will not recreate the service after killing it; the connection is set up
        // again only on the next explicit start.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
