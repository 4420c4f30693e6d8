/*
 * Static entry point for push setup. initPush stores the credentials, then either reuses a device
 * token cached in SharedPreferences or registers the device with the push server to obtain one. In
 * both cases it fetches the per-site vendor push configuration that InitPush uses to register
 * third-party push. All state lives in static fields, so initPush must run before pausePush,
 * resumePush or the getters return useful values, and enableDebug should run first so that
 * registration uses the debug hosts.
 */
package com.sohu.kzpush.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.pushagent.PushManager;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kuaizhan.wrapper.sdk.model.PushConfig;
import com.sohu.kzpush.exception.ExceptionCode;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.network.KzHttpClient;
import com.sohu.kzpush.network.KzResonpseHandler;
import com.sohu.kzpush.push.FsPush;
import com.sohu.kzpush.push.InitPush;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.sohu.kzpush.utils.StringUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Map;

import org.json.JSONObject;

public class KzPush {
    private static Context mContext;
    private static long accessId;
    private static String accesskey;
    private static String requestToken;
    private static String clientId;
    private static String siteId;

    /**
     * Selects the test configuration URL in requestPushConfig; it is set only through enableDebug.
     */
    private static boolean debug = false;

    private static final String TAG = "KzPush";

    public static void enableDebug(boolean bool) {
        debug = bool;
        PushBuildConfig.enableDebug(bool);
    }

    public static void initPush(Context context,long accessID, String accesskey, String requestToken,String siteID) {
        KzPush.mContext = context;
        KzPush.accessId = accessID;
        KzPush.accesskey = accesskey;
        KzPush.requestToken = requestToken;
        KzPush.siteId = siteID;
        // A cached token skips registration entirely; exceptions thrown from registerEvent are
        // printed and swallowed here.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(mContext, "device_token"))) {
            try {
                registerEvent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clientId = SharedPreferencesUtils.getString(mContext, "device_token");
            requestPushConfig();
        }
    }

    public static void registerUserId(String userId) {
        try {
            // Errors from FsPush are printed, not rethrown, so callers get no failure signal.
            FsPush.registerUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void unRegisterUserId(String userId) {
        try {
            FsPush.unregisterUser(userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void requestPushConfig() {
        // The request carries requestToken, and the response's data field is handed to InitPush;
        // on failure the error is only logged and InitPush is not called.
        KzHttpClient.get(PushBuildConfig.getThirdPushURL(debug, siteId), new KzResonpseHandler<PushConfig>(PushConfig.class) {
            @Override
            public void onSuccess(PushConfig responseBody) {
                InitPush.registerThirdPush(mContext, responseBody.data);
            }

            @Override
            public void onFailure(String errorStr) {
                Log.d("tag",errorStr);
            }
        }, requestToken);
    }

    private static void registerEvent() throws KzPushException {
        clientId = SharedPreferencesUtils.getString(mContext, "device_token");
        // Without a positive access id and a non-empty key, nothing is registered or fetched.
        if (accessId <= 0 || StringUtil.isEmpty(accesskey)) return;
        if (clientId != null) {
            requestPushConfig();
        } else {
            try {
                Map<String, Object> registerParams = FsPush.kzParams();
                // Only exceptions thrown while setting up this request reach the catch below and
                // become REGISTER_ERROR; server errors arrive in onFailure and are only logged.
                KzHttpClient.post(PushBuildConfig.getPostHostURl(PushBuildConfig.PUSH_REGISTER_URL), registerParams, new KzResonpseHandler<String>() {
                    @Override
                    public void onSuccess(String responseBody) {
                        Log.i(TAG,responseBody);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBody);
                            JSONObject obj = jsonObject.getJSONObject("data");
                            // The response must have the shape {"data":{"deviceToken":...}}; any
                            // parsing error is printed and nothing is stored.
                            clientId = obj.getString("deviceToken");
                            FsPush.saveToSP(mContext,accessId,accesskey,clientId);
                            // Caching under device_token makes later initPush calls skip
                            // registration.
                            SharedPreferencesUtils.putString(mContext,"device_token",clientId);
                            requestPushConfig();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String errorStr) {
                        Log.e(TAG, errorStr);
                    }
                });
            } catch (Exception e) {
                Log.i(TAG,"KzPush Register error");
                throw new KzPushException(ExceptionCode.REGISTER_ERROR);
            }
        }
    }

    public static void pausePush() {
        // The show_push flag is written for every push type, but the vendor SDKs are paused only
        // when the stored push type differs from InitPush.FS, which is also the default when none
        // is stored.
        SharedPreferencesUtils.putBoolean(mContext,"show_push",false);
        if (SharedPreferencesUtils.getInt(mContext,PushBuildConfig.KEY_PUSH_TYPE,InitPush.FS) != InitPush.FS){
            MiPushClient.pausePush(mContext,null);
            PushManager.enableReceiveNormalMsg(mContext,false);
        }
    }

    public static void resumePush() {
        // Mirror of pausePush; mContext must already be set by initPush.
        SharedPreferencesUtils.putBoolean(mContext,"show_push",true);
        if (SharedPreferencesUtils.getInt(mContext,PushBuildConfig.KEY_PUSH_TYPE,InitPush.FS) != InitPush.FS){
            MiPushClient.resumePush(mContext,null);
            PushManager.enableReceiveNormalMsg(mContext,true);
        }
    }

    public static String getClientId() {
        return clientId;
    }

    public static long getAccessId() {
        return accessId;
    }

    public static String getAccessKey() {
        return accesskey;
    }

    public static void setAccessId(long accessID){
        accessId = accessID;
    }

    public static void setAccesskey(String accessKey){
        accesskey = accessKey;
    }

    public static void setClientId(String clientID){
        clientId = clientID;
    }
}
