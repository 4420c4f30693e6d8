/*
 * Describes the app.kuaizhan.com API and lazily creates one shared HttpClient and one shared
 * HttpsClient bound to FS_API, using double-checked locking on FSApi.class. Its default
 * OkHttpClient sends the application's request token in an X-APP-Request-Token header, along with
 * host, user agent and logging.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class FSApi extends BaseApi {

    final static FSApi FS_API = new FSApi();
    private static final String KUAIZHAN_HOST = "app.kuaizhan.com";
    private static final String T1_HOST = "t1.app.kuaizhan.sohuno.com";
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    public static HttpClient getHttpClient() {
        // The volatile field makes this unlocked check safe to read; the repeated check under the
        // lock keeps creation to one instance.
        if (mHttpClient == null) {
            synchronized (FSApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(FS_API);
                }
            }
        }
        return mHttpClient;
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (FSApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(FS_API);
                }
            }
        }
        return mHttpsClient;
    }

    @Override
    public OkHttpClient getDefaultClient() {
        // A new client is built per call and the token is read at that moment, so only clients
        // built after a token change carry the new token.
        return new OkHttpService.Builder()
                .addHost(getHost())
                .addToken("X-APP-Request-Token",
                        KZApplication.getInstance().getRequestToken())
                .addUserAgent(NetworkUtils.getUserAgent())
                .addLogSupport()
                .build();
    }

    @Override
    public String getHost() {
        return KUAIZHAN_HOST;
    }
}
