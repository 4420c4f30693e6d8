/*
 * Describes the pv.kuaizhan.com API and lazily creates one shared HttpClient and one shared
 * HttpsClient bound to PV_API. Its default OkHttpClient carries host, user agent, logging and a
 * KZCookieManager cookie jar, with no token or fixed Cookie header.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.KZCookieManager;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class PvApi extends BaseApi {

    final static PvApi PV_API = new PvApi();
    private static final String KUAIZHAN_HOST = "pv.kuaizhan.com";
    private static final String T1_HOST = "pv.kuaizhan.sohuno.com";
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    public static HttpClient getHttpClient() {
        if (mHttpClient == null) {
            // Locks on ClubApi.class rather than PvApi.class, so creation here waits on the same
            // monitor as ClubApi's and PicApi's getters.
            synchronized (ClubApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(PV_API);
                }
            }
        }
        return mHttpClient;
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(PV_API);
                }
            }
        }
        return mHttpsClient;
    }

    @Override
    public OkHttpClient getDefaultClient() {
        OkHttpService.Builder builder = new OkHttpService.Builder();
        // Cookies for this host come only from the KZCookieManager jar, since no Cookie header is
        // set.
        builder.addHost(getHost())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addLogSupport()
                .addCookieJar(new KZCookieManager());
        return builder.build();
    }

    @Override
    public String getHost() {
        return KUAIZHAN_HOST;
    }
}
