package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class ClubApi extends BaseApi {

    final static ClubApi CLUB_API = new ClubApi();
    private static final String KUAIZHAN_HOST = "www.kuaizhan.com";
    private static final String T1_HOST = "www.t1.com";
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    public static HttpClient getHttpClient() {
        // Because the field is volatile, this unlocked first check sees only a fully built client;
        // the second check inside the lock stops two threads from each creating one.
        if (mHttpClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(CLUB_API);
                }
            }
        }
        return mHttpClient;
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (ClubApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(CLUB_API);
                }
            }
        }
        return mHttpsClient;
    }

    @Override
    public OkHttpClient getDefaultClient() {
        // The cookie value is read from the application when the client is built, so a client
        // built earlier keeps the older cookie.
        return new OkHttpService.Builder()
                .addHost(getHost())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addHeader("Cookie", KZApplication.getInstance().mCookie)
                .addLogSupport().build();
    }

    @Override
    public String getHost() {
        return KUAIZHAN_HOST;
    }
}
