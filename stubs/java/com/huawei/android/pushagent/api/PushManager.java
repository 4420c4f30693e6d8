// Stand-in for the Huawei push SDK (2.x), which can't be had here. A token request is answered the way the
// vendor's service answers it: a REGISTRATION broadcast to the app's PushEventReceiver with a device token.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushManager {
    static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    static final String EXTRA_TOKEN = "device_token";

    private static String sToken;
    private static final Map<String, String> sTags = new HashMap<>();

    public static void requestToken(Context context) {
        if (sToken == null) {
            sToken = UUID.randomUUID().toString().replace("-", "");
        }
        context.sendBroadcast(new Intent(ACTION_REGISTRATION).setPackage(context.getPackageName())
                .putExtra(EXTRA_TOKEN, sToken));
    }

    public static void deregisterToken(Context context, String token) {
        if (token != null && token.equals(sToken)) {
            sToken = null;
            sTags.clear();
        }
    }

    public static void setTags(Context context, Map<String, String> tags) throws PushException {
        if (sToken == null) {
            throw new PushException("no token");
        }
        sTags.putAll(tags);
    }

    public static Map<String, String> getTags() {
        return sTags;
    }
}
