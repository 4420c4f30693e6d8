package com.sohu.kzpush.internal;

import android.content.Context;

/**
 * MQTT 客户端, 由 Paho 的 Android 服务维持连接.
 */
public class MqttAndroidClient extends org.eclipse.paho.android.service.MqttAndroidClient {
    public MqttAndroidClient(Context context, String serverURI, String clientId) {
        super(context, serverURI, clientId);
    }
}
