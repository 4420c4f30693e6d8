// Stand-in for the Weibo SDK (a share service that can't be had here).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean sendRequest(Activity activity, String text);
}
