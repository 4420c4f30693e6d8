// Stand-in for the Weibo SDK (a share service that can't be had here).
// A share request is accepted and kept (sentTexts).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeiboShareSDK {
    public static final List<String> sentTexts = new ArrayList<>();

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, String text) {
                return sentTexts.add(text);
            }
        };
    }
}
