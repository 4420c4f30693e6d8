/*
 * Chooses which push channel runs, FS (the MQTT channel in FsPush), HW (PushManager) or XM
 * (MiPushClient), and records the choice in shared preferences under KEY_PUSH_TYPE.
 * registerThirdPush compares the stored type with the switches in a PushDetail and starts, stops
 * or swaps channels. HW and XM results come back later through initHWStatus and initXMStatus,
 * which store the new type and subscribe the device to its topics. The stored type changes only
 * after such a report, except that falling back to FS stores FS at once.
 */
package com.sohu.kzpush.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.api.PushException;
import com.huawei.android.pushagent.api.PushManager;
import com.sohu.kzpush.api.KzPush;
import com.sohu.kuaizhan.wrapper.sdk.model.PushDetail;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.exception.KzPushException;
import com.sohu.kzpush.service.PushService;
import com.sohu.kzpush.utils.MachineJudgeUtils;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

public class InitPush {

    public static int FS = 1;

    public static int HW = 2;

    public static int XM = 3;

    public static void registerThirdPush(Context context, PushDetail data) {
        // Defaults to FS when no type is stored yet.
        int pushType = SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE, FS);
        if (pushType == HW) {
            if (!data.openHw) {
                // Uses the token saved by initHWStatus to drop the HW registration before
                // switching away.
                PushManager.deregisterToken(context,
                        SharedPreferencesUtils.getString(context, PushBuildConfig.KEY_HW_PUSH_TOKEN));
                // Example: stored HW, openHw false, openXm true with xmId and xmKey set, so XM is
                // registered and the type stays HW until initXMStatus stores XM.
                if (data.openXm && !TextUtils.isEmpty(data.xmId)
                        && !TextUtils.isEmpty(data.xmKey)) {
                    MiPushClient.registerPush(context, data.xmId, data.xmKey);
                } else {
                    initFSPush(context);
                }
            } else {
                PushManager.requestToken(context);
            }
        } else if (pushType == XM) {
            // HW wins over XM only on an EMUI device; elsewhere an enabled XM stays registered.
            if (data.openHw && MachineJudgeUtils.isEMUI()) {
                MiPushClient.unregisterPush(context);
                PushManager.requestToken(context);
            } else if (!data.openXm) {
                MiPushClient.unregisterPush(context);
                initFSPush(context);
            } else if (data.openXm && !TextUtils.isEmpty(data.xmId)
                    && !TextUtils.isEmpty(data.xmKey)) {
                MiPushClient.registerPush(context, data.xmId, data.xmKey);
            }
        } else if (pushType == FS) {
            if (data.openHw && MachineJudgeUtils.isEMUI()) {
                // The MQTT client releases its resources before another channel takes over.
                FsPush.unconnectToService();
                PushManager.requestToken(context);
            } else if (data.openXm && !TextUtils.isEmpty(data.xmId)
                    && !TextUtils.isEmpty(data.xmKey)) {
                FsPush.unconnectToService();
                MiPushClient.registerPush(context, data.xmId, data.xmKey);
            } else {
                initFSPush(context);
            }
        }
    }

    private static void initFSPush(Context context) {
        // FS is stored before starting, so the stored type reads FS even if the connection later
        // fails.
        SharedPreferencesUtils.putInt(context, PushBuildConfig.KEY_PUSH_TYPE, FS);
        try {
            FsPush.initializeFSPush(context, KzPush.getAccessId(), KzPush.getAccessKey(),
                    KzPush.getClientId());
        } catch (KzPushException e) {
            e.printStackTrace();
        }
    }

    public static void initXMStatus(Context context, boolean result) {
        if (result) {
            // 这里只有当之前注册的状态非XM才默认绑定subscribe clientId和accessId
            if (SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE) != XM) {
                SharedPreferencesUtils.putInt(context, PushBuildConfig.KEY_PUSH_TYPE, XM);
                subscribeClientChannel(context);
            }
        } else {
            MiPushClient.unregisterPush(context);
            // On XM registration failure the app starts PushService.
            context.startService(new Intent(context, PushService.class));
        }
    }

    public static void initHWStatus(Context context, String token) {
        // Saved every time, even when the type is already HW, so a later deregisterToken uses the
        // latest token.
        SharedPreferencesUtils.putString(context, PushBuildConfig.KEY_HW_PUSH_TOKEN, token);
        if (SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE) != HW) {
            SharedPreferencesUtils.putInt(context, PushBuildConfig.KEY_PUSH_TYPE, HW);
            subscribeClientChannel(context);
        }
    }

    private static void subscribeClientChannel(Context context) {
        String clientId = KzPush.getClientId();
        // Topics are built from accessId and clientId, e.g. accessId 42 gives "kzapp/42/#".
        if (SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE, FS) == XM) {
            MiPushClient.subscribe(context,
                    String.format("kzapp/%s/#", KzPush.getAccessId()), null);
            MiPushClient.subscribe(context, String.format("kzapp/%s/#", clientId), null);
        } else if (SharedPreferencesUtils.getInt(context, PushBuildConfig.KEY_PUSH_TYPE, FS) == HW) {
            Map<String, String> map = new HashMap<>();
            // HW receives the same two topic strings as tags, keyed by site and single device.
            map.put("kzapp_site", String.format("kzapp/%s/#", KzPush.getAccessId()));
            map.put("kzapp_single_device", String.format("kzapp/%s/#", clientId));
            try {
                PushManager.setTags(context, map);
            } catch (PushException e) {
                e.printStackTrace();
                // Tag failure resets the stored type to FS, so the next initHWStatus sees a change
                // and subscribes again.
                SharedPreferencesUtils.putInt(context, PushBuildConfig.KEY_PUSH_TYPE, FS);
            }
        }
    }

}
