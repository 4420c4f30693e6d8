/*
 * Builds one Retrofit instance with a Gson converter and hands out service proxies created from
 * it. The instance is built either from a BaseApi's default client and getHttpBaseUrl, or from a
 * caller-supplied base URL and OkHttpClient. Proxies are cached, one per interface class.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import com.sohu.kuaizhan.wrapper.sdk.api.BaseApi;

import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {

    final Retrofit mRetrofit;
    /**
     * Keyed by service interface class, so each interface is created only once per client.
     */
    final ConcurrentHashMap<Class,Object> services = new ConcurrentHashMap<>();

    public HttpClient(BaseApi api) {
        mRetrofit = new Retrofit.Builder()
                .client(api.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(api.getHttpBaseUrl())
                .build();

    }

    public HttpClient(String baseUrl, OkHttpClient client) {
        mRetrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(baseUrl)
                .build();
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public <T> T getService(Class<T> klass) {
        if (!services.containsKey(klass)) {
            // If two threads both pass the containsKey check, putIfAbsent keeps the first proxy
            // stored, and both callers then read that same instance.
            services.putIfAbsent(klass, mRetrofit.create(klass));
        }
        return (T) services.get(klass);
    }

}
