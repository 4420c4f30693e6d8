/*
 * Builds OkHttpClient instances that stamp a fixed set of headers onto every request and can log
 * each response. Builder gathers headers such as Host, User-Agent and a token, plus an optional
 * cookie jar and a log flag. build snapshots them into one application interceptor.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpService {

    public static class Builder {
        /**
         * Insertion-ordered, so headers are applied in the order added; adding the same name again
         * replaces the earlier value.
         */
        private final Map<String, String> mHeaders = new LinkedHashMap<>();
        private final OkHttpClient.Builder mBuilder = new OkHttpClient.Builder();
        private boolean mLog;

        public Builder addHost(String host) {
            return addHeader("Host", host);
        }

        public Builder addUserAgent(String userAgent) {
            return addHeader("User-Agent", userAgent);
        }

        /** 值为空的请求头不发送 */
        public Builder addHeader(String name, String value) {
            if (value != null) {
                mHeaders.put(name, value);
            }
            return this;
        }

        public Builder addToken(String headerName, String token) {
            return addHeader(headerName, token);
        }

        public Builder addLogSupport() {
            mLog = true;
            return this;
        }

        public Builder addCookieJar(KZCookieManager cookieJar) {
            mBuilder.cookieJar(cookieJar);
            return this;
        }

        public OkHttpClient build() {
            // Copied so builder calls made after build do not change an existing client's headers.
            final Map<String, String> headers = new LinkedHashMap<>(mHeaders);
            final boolean log = mLog;
            return mBuilder.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder request = chain.request().newBuilder();
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // header() replaces any value the request already had under that name, so
                        // these settings override per-call headers.
                        request.header(header.getKey(), header.getValue());
                    }
                    Response response = chain.proceed(request.build());
                    if (log) {
                        // Logs the method, final request url and status code once per response.
                        Log.d("OkHttpService", response.request().method() + " " + response.request().url() + " " + response.code());
                    }
                    return response;
                }
            }).build();
        }
    }
}
