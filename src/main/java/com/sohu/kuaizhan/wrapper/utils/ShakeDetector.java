/*
 * Turns accelerometer events into numbered shake callbacks, keeping the time of the last counted
 * shake and the running count between events.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 摇一摇: 加速度超过阈值算一次, 一串摇动内计数从 1 开始.
 */
public class ShakeDetector implements SensorEventListener {
    private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
    private static final long SHAKE_SLOP_MS = 500;
    private static final long SHAKE_RESET_MS = 3000;

    private OnShakeListener mListener;
    private long mShakeTimestamp;
    private int mShakeCount;

    public interface OnShakeListener {
        void onShake(int count);
    }

    public void setOnShakeListener(OnShakeListener listener) {
        mListener = listener;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (mListener == null) {
            return;
        }
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // Readings are scaled to g, so a still phone reads about 1. Only a total above 2.7 g
        // counts.
        if (Math.sqrt(gX * gX + gY * gY + gZ * gZ) <= SHAKE_THRESHOLD_GRAVITY) {
            return;
        }
        long now = System.currentTimeMillis();
        // Spikes within 500 ms of the last counted shake are dropped without moving the timestamp.
        if (mShakeTimestamp + SHAKE_SLOP_MS > now) {
            return;
        }
        // Example: shakes at 0, 600 and 1200 ms report 1, 2 and 3. One at 5000 ms comes over 3000
        // ms later and reports 1 again.
        if (mShakeTimestamp + SHAKE_RESET_MS < now) {
            mShakeCount = 0;
        }
        mShakeTimestamp = now;
        mShakeCount++;
        mListener.onShake(mShakeCount);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
