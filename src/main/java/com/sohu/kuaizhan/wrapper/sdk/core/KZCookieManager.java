/*
 * OkHttp cookie jar backed by the WebView CookieManager, so HTTP requests and web pages share one
 * cookie store.
 */
package com.sohu.kuaizhan.wrapper.sdk.core;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * 与 WebView 共用 cookie.
 */
public class KZCookieManager implements CookieJar {

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(url.toString(), cookie.toString());
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        String header = CookieManager.getInstance().getCookie(url.toString());
        if (!TextUtils.isEmpty(header)) {
            // The WebView returns cookies as one "a=1; b=2" header; each trimmed pair is parsed
            // against the request url, and pairs that fail to parse are skipped.
            for (String pair : header.split(";")) {
                Cookie cookie = Cookie.parse(url, pair.trim());
                if (cookie != null) {
                    cookies.add(cookie);
                }
            }
        }
        return cookies;
    }
}
