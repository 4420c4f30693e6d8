/*
 * Runs the built-in MQTT push channel: it keeps credentials in shared preferences, gets an auth
 * token over HTTP, then opens one shared MqttAndroidClient connection that uses that token.
 * Startup is a two-step chain through postEventController, where the auth event fetches or reuses
 * the static authToken and, once it has one, fires the connect event. All state is static and
 * shared (client, context, token, callback, listener), so every entry point works on the same
 * single connection. Credentials must already be in KzPush before auth runs, because the signed
 * request parameters and the MQTT username come from there.
 */
package com.sohu.kzpush.push;

import android.content.Context;
import android.util.Log;

import com.sohu.kzpush.MqttActionListener;
import com.sohu.kzpush.ReceiverCallback;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResonpseHandler;
import com.sohu.kzpush.utils.KeyUtil;
import com.sohu.kzpush.utils.SharedPreferencesUtils;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class FsPush {
    private static final String TAG = "KzPush";

    /**
     * Single shared client, created on first use by getMqttClient and reused afterwards.
     */
    public static MqttAndroidClient client = null;

    private static Context mContext;

    /**
     * Kept only in memory; null means the next auth event must request a new token, and it is also
     * used as the MQTT password.
     */
    private static String authToken;

    /**
     * Created once by getListener and reused for every later connect attempt.
     */
    private static MqttActionListener listener;

    private static MqttCallback callback;

    /**
     * The two event names dispatched by postEventController; any other string is ignored.
     */
    private static final String Event_Auth = "event_auth";

    private static final String Event_Connect = "event_connect";

    /**
     * Restores accessId, accessKey and deviceToken from preferences and starts only when all three
     * are present; otherwise it returns without doing anything.
     */
    public static synchronized void initializeFSPush(Context context) throws KzPushException {
        Log.d(TAG, PushBuildConfig.MQTT_HOST + "----" +PushBuildConfig.PUSH_HOST );
        mContext = context;

        boolean result = getFromSP(mContext);
        if(result) {
            startPush(mContext);
        }
    }

    /**
     * Only persists the three values; the auth request and MQTT login read credentials through the
     * KzPush getters, so those must already hold the same values.
     */
    public static synchronized void initializeFSPush(Context context, long accessId, String accessKey,
            String deviceToken) throws KzPushException {
        Log.d(TAG, PushBuildConfig.MQTT_HOST + "----" + PushBuildConfig.PUSH_HOST);
        saveToSP(context, accessId, accessKey, deviceToken);
        startPush(context);
    }

    private static  synchronized void startPush(Context context) throws KzPushException {
        // Stored before auth because connectEvent and getCallback read mContext, possibly later
        // from the HTTP callback.
        mContext = context;
        postEventController(Event_Auth);
    }

    private static void postEventController(String event) throws KzPushException {
        switch (event) {
            case Event_Auth:
                authEvent();
                break;
            case Event_Connect:
                connectEvent();
                break;
            default:
                break;
        }
    }

    /**
     * With a cached token the HTTP step is skipped and it goes straight to connect; on failure
     * nothing is retried here and the token stays null.
     */
    private static void authEvent() throws KzPushException {
        if (getAuthToken() != null) {
            postEventController(Event_Connect);
        } else {

            try {
                // Signed timestamp/accessId/sign parameters from kzParams, plus clientId and the
                // token lifetime.
                Map<String, Object> authParams = kzParams();
                authParams.put("clientId", KzPush.getClientId());
                authParams.put("ttl", PushBuildConfig.ACCESS_TOKEN_TTL);
                KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_AUTH_URL), authParams,
                        new KzResonpseHandler<String>() {
                            @Override
                            public void onSuccess(String responseBody) {
                                try {
                                    // Expects a body shaped like {"data":{"token":"..."}}; a
                                    // missing key throws, is caught below, and no connect follows.
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                                    String authToken = dataJsonObject.getString("token");
                                    setAuthToken(authToken);
                                    // The token is stored before connecting because connectEvent
                                    // uses it as the password.
                                    postEventController(Event_Connect);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(String errorStr) {
                                Log.d(TAG, errorStr);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void connectEvent() throws KzPushException {
        getMqttClient(mContext);
        // A connected client is left as is, so repeated starts do not open a second session.
        if (client.isConnected()) {
            Log.d(TAG, "Already connected");
        } else {

            // The client must exist before getListener runs, since the listener is built with the
            // current client.
            IMqttActionListener actionL = getListener();
            MqttCallback callback = getCallback();
            MqttConnectOptions conOpt = new MqttConnectOptions();
            // A non-clean session asks the broker to keep this client id's subscriptions and
            // queued messages between connections.
            conOpt.setCleanSession(false);
            conOpt.setKeepAliveInterval(PushBuildConfig.HEART_BEAT);
            conOpt.setConnectionTimeout(PushBuildConfig.CONNECT_TIME_OUT);
            conOpt.setUserName(String.valueOf(KzPush.getAccessId()));
            conOpt.setPassword(getAuthToken().toCharArray());

            // Set before connect so messages arriving right after the connection reach the
            // receiver callback.
            client.setCallback(callback);

            try {
                // The connection is asynchronous; its outcome goes to actionL, and only exceptions
                // thrown at once are caught and logged.
                client.connect(conOpt, null, actionL);
            } catch (MqttException e) {
                Log.d(TAG, "MqttException Occurred", e);
            }
        }
    }

    static void unconnectToService() {
        // Acts only on an existing, connected client, and releases the Android service resources
        // it holds.
        if (client != null && client.isConnected()) {
            client.unregisterResources();
        }
    }

    public static  synchronized void retryConnect() throws KzPushException {
        // Does nothing until a token has been obtained; clearing it makes authEvent request a
        // fresh token instead of reusing the cached one.
        if (mContext != null && getAuthToken() != null) {
            Log.d(TAG, "retry it");
            setAuthToken(null);
            postEventController(Event_Auth);
        }
    }

    static synchronized MqttAndroidClient getMqttClient(Context context) {
        // The first call fixes the server URI and client id, and later contexts are ignored once
        // the client exists.
        if (client == null) {
            client = new MqttAndroidClient(context, PushBuildConfig.MQTT_HOST,
                    KzPush.getClientId());
            Log.d(TAG, "Kzpush create mqtt client");
        }
        return client;
    }

    private static synchronized MqttCallback getCallback() {
        if (callback == null) {
            callback = new ReceiverCallback(mContext);
        }
        return callback;
    }

    private static synchronized MqttActionListener getListener() {
        if (listener == null) {
            Log.d(TAG, "new listener");
            listener = new MqttActionListener(client);
        }
        return listener;
    }

    static String getAuthToken() {
        return authToken;
    }

    static void setAuthToken(String newAuthToken) {
        authToken = newAuthToken;
    }

    public static void saveToSP(Context mContext, long accessId, String accessKey,
            String deviceToken) {
        // Keys must match the ones read back in getFromSP.
        SharedPreferencesUtils.putLong(mContext, "access_id", accessId);
        SharedPreferencesUtils.putString(mContext, "access_key", accessKey);
        SharedPreferencesUtils.putString(mContext, "deviceToken", deviceToken);
    }

    private static boolean getFromSP(Context mContext) {
        boolean result = false;
        long accessId = SharedPreferencesUtils.getLong(mContext, "access_id");
        String accessKey = SharedPreferencesUtils.getString(mContext, "access_key");
        String deviceToken = SharedPreferencesUtils.getString(mContext, "deviceToken");
        // An accessId of 0 counts as missing; only when all three values are present are they
        // copied into KzPush for later requests.
        if (accessId != 0 && accessKey != null && deviceToken != null) {
            result = true;
            KzPush.setClientId(deviceToken);
            KzPush.setAccessId(accessId);
            KzPush.setAccesskey(accessKey);
        }
        return result;
    }

    public static Map<String, Object> kzParams() throws Exception {
        Map<String, Object> params = new HashMap<>();
        // Seconds, not milliseconds, e.g. 12345678 ms becomes "12345"; the same value is used for
        // the signature and the timestamp field.
        long timeStamp = System.currentTimeMillis() / 1000L;
        String sign = KeyUtil.generateSign(KzPush.getAccessId(), KzPush.getAccessKey(), timeStamp);
        params.put("timestamp", String.valueOf(timeStamp));
        params.put("accessId", String.valueOf(KzPush.getAccessId()));
        params.put("sign", sign);
        return params;
    }

    /**
     * 网络注册 userId
     * 
     * @param userId
     * @throws Exception
     */
    public static void registerUser(String userId) throws Exception {
        // Same signed parameters as auth, plus the user id and this device's client id as
        // deviceToken; the server reply is only logged.
        Map<String, Object> registerUserIdParams = kzParams();
        registerUserIdParams.put("userId", userId);
        registerUserIdParams.put("deviceToken", KzPush.getClientId());
        KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_USERID_URL),
                registerUserIdParams, new KzResonpseHandler<String>() {
                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, String.format("Register from server: %s", responseBody));
                    }

                    @Override
                    public void onFailure(String errorStr) {
                        Log.d(TAG, String.format("Error Register from server: %s", errorStr));
                    }
                });
    }

    /**
     * 网络解注册 userId
     * 
     * @param userId
     * @throws Exception
     */
    public static void unregisterUser(String userId) throws Exception {
        // Mirrors registerUser with identical parameters but sends a DELETE to the same URL; the
        // reply is only logged.
        Map<String, Object> registerUserIdParams = kzParams();
        registerUserIdParams.put("userId", userId);
        registerUserIdParams.put("deviceToken", KzPush.getClientId());
        KzHttpClient.delete(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_USERID_URL),
                registerUserIdParams, new KzResonpseHandler<String>() {
                    @Override
                    public void onSuccess(String responseBody) {
                        Log.d(TAG, String.format("Unregister from server: %s", responseBody));
                    }

                    @Override
                    public void onFailure(String errorStr) {
                        Log.d(TAG, String.format("Error Unregister from server: %s", errorStr));
                    }
                });
    }

}
