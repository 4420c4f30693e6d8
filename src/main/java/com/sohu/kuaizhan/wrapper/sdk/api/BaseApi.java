/*
 * Base for API definitions: a subclass supplies a host and an OkHttp client, and this class builds
 * http or https base URLs from that host.
 */
package com.sohu.kuaizhan.wrapper.sdk.api;

import okhttp3.OkHttpClient;

public abstract class BaseApi {

    public static String PROTOCOL_HTTPS = "https://";
    public static String PROTOCOL_HTTP = "http://";

    public abstract String getHost();

    /**
     * The host is appended to the protocol with no separator, so getHost must return the host
     * without any scheme.
     */
    public String getHttpBaseUrl() {
        return PROTOCOL_HTTP + getHost();
    }

    public String getHttpsBaseUrl() {
        return PROTOCOL_HTTPS + getHost();
    }

    public abstract OkHttpClient getDefaultClient();

}
