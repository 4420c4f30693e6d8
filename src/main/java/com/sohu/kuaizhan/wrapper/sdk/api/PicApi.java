/*
 * Describes the club.kuaizhan.com API and lazily creates one shared HttpClient and one shared
 * HttpsClient bound to PIC_API. Its default OkHttpClient adds host, user agent, logging and a
 * KZCookieManager cookie jar. It also sends the account token as an access_token cookie, but only
 * when a token is present.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.KZCookieManager;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class PicApi extends BaseApi {

    final static PicApi PIC_API = new PicApi();
    private static final String CLUB_HOST = "club.kuaizhan.com";
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            // The lock taken is ClubApi.class, not PicApi.class, so these getters share one
            // monitor with ClubApi's and PvApi's getters.
            synchronized (ClubApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(PIC_API);
                }
            }
        }
        return mHttpClient;
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(PIC_API);
                }
            }
        }
        return mHttpsClient;
    }

    @Override
    public OkHttpClient getDefaultClient() {
        OkHttpService.Builder builder = new OkHttpService.Builder();
        builder.addHost(getHost())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addLogSupport()
                .addCookieJar(new KZCookieManager());
        // For a null or empty token the Cookie header is left out; otherwise a token abc gives the
        // header value access_token=abc.
        String cookie = KZApplication.getInstance().getAccontRequestToken();
        if (!TextUtils.isEmpty(cookie)) {
            builder.addHeader("Cookie", "access_token=" + cookie);
        }
        return builder.build();
    }

    @Override
    public String getHost() {
        return CLUB_HOST;
    }
}
