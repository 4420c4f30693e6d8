/*
 * Describes the api.kuaizhan.com API and keeps one lazily created HttpClient and one HttpsClient
 * bound to KZ_API, each guarded by double-checked locking on KZApi.class. The default OkHttpClient
 * carries the request token in an X-APP-Request-Token header, plus host, user agent and logging.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpClient;
import com.sohu.kuaizhan.wrapper.sdk.core.HttpsClient;
import com.sohu.kuaizhan.wrapper.sdk.core.OkHttpService;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;

import okhttp3.OkHttpClient;

public class KZApi extends BaseApi {

    final static KZApi KZ_API = new KZApi();
    private static final String KUAIZHAN_HOST = "api.kuaizhan.com";
    private static final String T1_HOST = "api.t1.com";
    static volatile HttpClient mHttpClient;
    static volatile HttpsClient mHttpsClient;

    public static HttpClient getHttpClient() {
        // The first check avoids locking once the client exists; the second, under the lock,
        // covers two threads that both saw null.
        if (mHttpClient == null) {
            synchronized (KZApi.class) {
                if (mHttpClient == null) {
                    mHttpClient = new HttpClient(KZ_API);
                }
            }
        }
        return mHttpClient;
    }

    public static HttpsClient getHttpsClient() {
        if (mHttpsClient == null) {
            synchronized (KZApi.class) {
                if (mHttpsClient == null) {
                    mHttpsClient = new HttpsClient(KZ_API);
                }
            }
        }
        return mHttpsClient;
    }

    @Override
    public OkHttpClient getDefaultClient() {
        // Each call builds a fresh client and takes the token as it stands then; clients built
        // before a token change keep the old token.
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
