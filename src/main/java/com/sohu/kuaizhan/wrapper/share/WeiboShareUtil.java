/*
 * Wraps the Weibo share SDK. register creates the API for the configured app id and returns it
 * only if registration succeeds. share sends the title and url joined by a space using the stored
 * API, so register must be called first.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * 分享到新浪微博.
 */
public class WeiboShareUtil {
    private IWeiboShareAPI mWeiboShareApi;

    /**
     * @return 微博分享接口, 不能分享时为 null
     */
    public IWeiboShareAPI register(Activity activity, ShareConfig config) {
        mWeiboShareApi = WeiboShareSDK.createWeiboAPI(activity, config.weiboId);
        return mWeiboShareApi.registerApp() ? mWeiboShareApi : null;
    }

    public void share(Activity activity, ShareConfig config, ShareContent shareContent) {
        mWeiboShareApi.sendRequest(activity, shareContent.title + " " + shareContent.url);
    }
}
