// Stand-in for the QQ open SDK (a sign-in and share service that can't be had here).
// A share request is accepted and kept (sharedToQQ, sharedToQzone); QQ answers through the activity result,
// which the app does not read.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Tencent {
    public static final List<Bundle> sharedToQQ = new ArrayList<>();
    public static final List<Bundle> sharedToQzone = new ArrayList<>();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        sharedToQQ.add(params);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        sharedToQzone.add(params);
    }
}
