// Stand-in for the Xiaomi push SDK, which can't be had here. A registration is answered the way the vendor's
// service answers it: a broadcast to the app's PushMessageReceiver with the register result (success for a
// numeric app id, as Xiaomi's are, and a key). Topics are kept.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static boolean sRegistered;
    private static final Set<String> sTopics = new LinkedHashSet<>();

    public static void registerPush(Context context, String appId, String appKey) {
        sRegistered = appId != null && appId.matches("\\d+") && !TextUtils.isEmpty(appKey);
        context.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, COMMAND_REGISTER)
                .putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, sRegistered ? ErrorCode.SUCCESS : ErrorCode.APP_REFUSED));
    }

    public static void unregisterPush(Context context) {
        sRegistered = false;
        sTopics.clear();
    }

    public static void subscribe(Context context, String topic, String category) {
        if (sRegistered) {
            sTopics.add(topic);
        }
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static Set<String> getTopics() {
        return sTopics;
    }
}
