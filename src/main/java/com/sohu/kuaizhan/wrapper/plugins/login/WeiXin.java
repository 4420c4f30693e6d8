/*
 * Wraps WeChat login for a Cordova web view. login stores the redirect URL in a static field and
 * sends an auth request through the WeChat SDK. handleIntent passes a callback Intent to the SDK,
 * whose onResp caches the auth response for a single read by getWXAuthResp. onWXAuthResult
 * rebuilds the response from a Bundle, exchanges its code for an access token through ClubService,
 * stores the token as a cookie and loads the saved redirect. logout clears the web view's cookies
 * and loads a given URL.
 */
package com.sohu.kuaizhan.wrapper.plugins.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.ClubApi;
import com.sohu.kuaizhan.wrapper.sdk.service.ClubService;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.ICordovaCookieManager;

import retrofit2.Call;

/**
 * 封装微信登录逻辑
 */
public class WeiXin implements IWXAPIEventHandler {

    /**
     * The field is static and is assigned in every constructor, so it holds the app id of the most
     * recently created instance.
     */
    public static String mAppId;

    /**
     * The instance method login writes this field and the static onWXAuthResult reads it, so a
     * later login call overwrites the redirect an earlier one stored.
     */
    public static String mRedirect;

    /**
     * 缓存微信回调的登录response，通过getWXAuthResp取出
     */
    private static SendAuth.Resp mWXResp;

    IWXAPI mWXApi;

    Context mContext;

    private WeiXin(String appId, Context context) {
        mAppId = appId;
        mContext = context;
        mWXApi = WXAPIFactory.createWXAPI(context, appId);
        mWXApi.registerApp(appId);
    }

    public static WeiXin createWXLogin(String appId, Context context) {
        return new WeiXin(appId, context);
    }

    /**
     * 取出缓存的微信登录response对象
     *
     * @return WX response
     */
    public static SendAuth.Resp getWXAuthResp() {
        // The read also clears the cache, so a second call with no new response in between returns
        // null.
        SendAuth.Resp resp = mWXResp;
        mWXResp = null;
        return resp;
    }

    /**
     * 用于从 weixin callback 中取出获得的code
     * @param webView
     * @param bundle
     */
    public static void onWXAuthResult(final CordovaWebView webView, Bundle bundle) {
        final SendAuth.Resp resp = new SendAuth.Resp();
        // The redirect is captured before the asynchronous request, so the callback uses the value
        // that was current when the auth result arrived.
        final String redirectUrl = mRedirect;
        resp.fromBundle(bundle);
        // Any error code, such as a cancelled auth, ends here without a request or a callback.
        if (resp.errCode == SendAuth.Resp.ErrCode.ERR_OK) {
            String code = resp.code;
            ClubService clubService = ClubApi.getHttpClient().getService(ClubService.class);
            String siteId = KZApplication.getInstance().getSiteId();
            Call<String> calls = clubService.loginFromWX(siteId, code);
            // Only success is handled here.
            calls.enqueue(new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // An empty token or a missing redirect means no cookie is set and no page is
                    // loaded.
                    if (!TextUtils.isEmpty(data) && !TextUtils.isEmpty(redirectUrl)) {
                        // The cookie is set before loadUrl so that it already exists when the
                        // redirected page loads.
                        setTokenToWebView(webView, redirectUrl, data);
                        webView.loadUrl(redirectUrl);
                    }
                }
            });
        }
    }

    /**
     * 设置 accessToken 到 WebView 中，以便用户登录 fs
     * @param webView
     * @param url
     */
    private static void setTokenToWebView(CordovaWebView webView, String url, String accessToken) {
        // 180 * 24 * 3600 = 15,552,000 seconds are added to the current epoch seconds, then
        // multiplied by 1000 again for Date.
        long duration = 180 * 24 * 3600; // 180 days
        long timestamp = System.currentTimeMillis() / 1000 + duration;
        Date date = new Date(1000 * timestamp);
        //noinspection SpellCheckingInspection
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        // A host h becomes Domain=.h, with a leading dot that covers h and its subdomains.
        String domain = Uri.parse(url).getHost();
        String cookieValue = String
                .format("access_token=%s; Domain=.%s; Path=/; Expires=%s", accessToken, domain, sdf.format(date));
        // The cookie is set against the home page URL rather than the redirect, while its Domain
        // attribute comes from the redirect's host.
        webView.getCookieManager().setCookie(KZApplication.getInstance().getHomePage(false), cookieValue);
    }

    /**
     * 用于退出登录
     * @param webView
     * @param redirect
     */
    public static void logout(@NonNull CordovaWebView webView, String redirect) {
        ICordovaCookieManager cookieManager = webView.getCookieManager();
        // clearCookies removes every cookie the web view holds, not only the access token.
        cookieManager.clearCookies();
        if (!redirect.startsWith("http://") && !redirect.startsWith("https://")) {
            redirect = "http://" + redirect;
        }
        webView.loadUrl(redirect);
    }

    public void login(String redirect) {
        mRedirect = redirect;
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo requests the user-info scope, and state is a fixed marker that WeChat
        // echoes back in the response.
        req.scope = "snsapi_userinfo";
        req.state = "android_kuaizhan_wrapper";
        mWXApi.sendReq(req);
    }

    public void handleIntent(Intent intent) {
        // The SDK parses the callback Intent and dispatches it to onReq or onResp on this object.
        mWXApi.handleIntent(intent, this);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only auth responses are cached; other response types are ignored.
        if (baseResp instanceof SendAuth.Resp) {
            mWXResp = (SendAuth.Resp) baseResp;
        }
    }
}
