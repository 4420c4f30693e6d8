/*
 * Runs the share flow for a Cordova web view. share uses content set by shareFromSdk when there is
 * any; otherwise it asks the page script SOHUZ.api.share_info() for content, and falls back to the
 * page title and URL. shareWithContent shares at once with a share config cached on disk, then
 * fetches a fresh config from the server. It shares with the fetched config only when no config
 * was held at that point, and always saves the fetched one back to the cache. SDK content stays
 * set until resetSdkShare clears it.
 */
package com.sohu.kuaizhan.wrapper.plugins.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.share.ShareConfig;
import com.sohu.kuaizhan.wrapper.share.ShareContent;
import com.sohu.kuaizhan.wrapper.share.ShareUtils;
import com.sohu.kuaizhan.wrapper.utils.ACache;

import java.io.File;

import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class KZShare {

    /**
     * share 相关缓存文件夹
     */
    private static final String SHARE_DIR = "share";

    private static final String KEY_SHARE_CONF = "share_conf";

    private Activity mActivity;

    private CordovaWebView mAppView;

    /**
     * This config is loaded from disk at construction and replaced by each successful server
     * fetch; it stays null until one of those succeeds.
     */
    private ShareConfig mShareConfig;

    /**
     * The share subfolder of the activity's cache directory, which holds the serialized config
     * under KEY_SHARE_CONF.
     */
    private final File mShareCacheDir;

    private ShareContent mKZSdkShareContent; //通过api share进行的分享内容

    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    private KZShare(CordovaWebView appView, Activity activity) {
        mAppView = appView;
        mActivity = activity;
        mShareCacheDir = new File(mActivity.getCacheDir().getAbsolutePath() + File.separator + SHARE_DIR);
        //加载 Cache 中的缓存，以便立即呼起分享
        try {
            // A missing entry, which comes back as null, or a JSONException leaves mShareConfig
            // null, so the first share has to wait for the network.
            JSONObject jsonObject = ACache.get(mShareCacheDir).getAsJSONObject(KEY_SHARE_CONF);
            if (jsonObject != null) {
                mShareConfig = ShareConfig.fromJson(jsonObject);
            }
        } catch (JSONException ignore) {

        }
    }

    public static KZShare create(CordovaWebView appView, Activity activity) {
        return new KZShare(appView, activity);
    }

    /**
     * 从中国好导航sdk提供的api中进行的调用，并将数据保存，一次使用后调用reset方法进行清除
     */
    public void shareFromSdk(String image, String title, String description, String url, boolean autoShare) {
        final ShareContent shareContent = new ShareContent.Builder()
                .setTitle(title)
                .setDescription(description)
                .setUrl(url)
                .setImage(image)
                .build();
        // The content is stored even when it is not shared now, so every later share call reuses
        // it until resetSdkShare runs.
        this.mKZSdkShareContent = shareContent;
        if(autoShare) {
            share();
        }
    }

    public void share() {
        //如果有分享内容则直接进行分享，没有则向H5获取分享内容
        if(mKZSdkShareContent != null) {
            shareWithContent(mKZSdkShareContent);
        } else {
            // The callback receives the script's result encoded as JSON, and the string "null"
            // means the page returned nothing usable.
            mAppView.getEngine().evaluateJavascript("SOHUZ.api.share_info()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && !value.equals("null")) {
                        Gson gson = new Gson();
                        //从h5获取到的分享内容
                        final ShareContent shareContent = gson.fromJson(value, ShareContent.class);
                        String appViewUrl = mAppView.getUrl();
                        //分享链接或标题为空时使用页面的链接和标题
                        if (TextUtils.isEmpty(shareContent.url)) {
                            if (!TextUtils.isEmpty(appViewUrl)) {
                                shareContent.url = appViewUrl;
                            } else {
                                shareContent.url = KZApplication.getInstance().getHomePage(false);
                            }
                        }
                        if (TextUtils.isEmpty(shareContent.title)) {
                            // The engine's view is cast to WebView to read the page title.
                            shareContent.title = ((WebView) mAppView.getView()).getTitle();
                        }
                        // The share is run on the main thread through the main handler.
                        mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                shareWithContent(shareContent);
                            }
                        });
                    } else {
                        // When the page gives no share info, the content is built from the page
                        // title and URL instead.
                        shareFromPageGrab();
                    }
                }
            });
        }
    }

    /**
     * 从页面标题和路径中进行分享抓取
     */
    public void shareFromPageGrab() {
        // A null title or URL becomes an empty string; the title doubles as the description, and
        // no image is set.
        String title = ((WebView) mAppView.getView()).getTitle();
        if (TextUtils.isEmpty(title)) {
            title = "";
        }
        String description = title;
        String url = mAppView.getUrl();
        if (TextUtils.isEmpty(url)) {
            url = "";
        }

        final ShareContent shareContent = new ShareContent.Builder()
                .setTitle(title)
                .setDescription(description)
                .setUrl(url)
                .setImage(null)
                .build();
        // As in share, the share is run on the main thread through the main handler.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                shareWithContent(shareContent);
            }
        });
    }

    /**
     * 重置sdk shareContent
     */
    public void resetSdkShare() {
        mKZSdkShareContent = null;
    }

    private void shareWithContent(final ShareContent shareContent) {
        //如果 ShareConf 缓存可用就先进行分享
        if (mShareConfig != null) {
            doShare(mShareConfig, shareContent);
        }
        //刷新 ShareConf
        ApplicationService service = FSApi.getHttpClient().getService(ApplicationService.class);
        String siteId = KZApplication.getInstance().getSiteId();
        Call<ShareConfig> calls = service.getShareConfig(siteId, "all");
        //异步获取 ShareConf
        calls.enqueue(new ResultCallback<ShareConfig>() {
            @Override
            public void onSuccess(ShareConfig data) {
                if (data != null) {
                    // When a config was held, the share has already happened and the fetched
                    // config only replaces it. With no cached config and a failed fetch, nothing
                    // is shared.
                    if (mShareConfig == null) {
                        doShare(data, shareContent);
                    }
                    mShareConfig = data;
                    //更新 Cache 中的缓存
                    try {
                        // The config is saved so that the next KZShare created starts with it.
                        ACache.get(mShareCacheDir).put(KEY_SHARE_CONF, ShareConfig.toJson(mShareConfig));
                    } catch (JSONException ignore) {

                    }
                }
            }
        });
    }

    private void doShare(@NonNull ShareConfig shareConfig, @NonNull ShareContent shareContent) {
        ShareUtils.share(mActivity, shareConfig, shareContent);
    }
}
