/*
 * Works like the HTTP client's proxy cache, but its single Retrofit instance is built only from a
 * BaseApi and takes the base URL from getHttpsBaseUrl.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import com.sohu.kuaizhan.wrapper.sdk.api.BaseApi;

import java.util.concurrent.ConcurrentHashMap;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpsClient {
    final Retrofit mRetrofit;
    final ConcurrentHashMap<Class,Object> services = new ConcurrentHashMap<>();
    public HttpsClient(BaseApi api) {
        mRetrofit = new Retrofit.Builder()
                .client(api.getDefaultClient())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(api.getHttpsBaseUrl())
                .build();
    }


    public <T> T getService(Class<T> klass) {
        if (!services.containsKey(klass)) {
            // A proxy built by a losing racing thread is discarded, and the stored one is
            // returned.
            services.putIfAbsent(klass, mRetrofit.create(klass));
        }
        return (T) services.get(klass);
    }

}
