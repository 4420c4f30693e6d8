/*
 * Reduces a site URL to host and path by removing the scheme and any trailing separators.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.text.TextUtils;

public class StringUtils {

    public static String handleUrl(String url) {
        if (TextUtils.isEmpty(url))
            return null;

        String site_url = url;
        if (url.startsWith("http://")) {
            site_url = site_url.replace("http://", "");
        }
        if (url.startsWith("https://")) {
            site_url = site_url.replace("https://", "");
        }
        while (site_url.endsWith("/")) {
            site_url = site_url.substring(0, site_url.length() - 1);
        }
        while (site_url.endsWith("\\")) {
            site_url = site_url.substring(0, site_url.length() - 1);
        }
        return site_url;
    }

}
