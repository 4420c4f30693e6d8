/*
 * Classifies a URL by prefix-matching it against addresses built from the app's home page after
 * StringUtils.handleUrl. Community pages start with /clubv2/, and publish pages start with
 * /club/forum and end in /pub. Both checks return false for null or empty input.
 */
package com.sohu.kuaizhan.wrapper.community;

import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.StringUtils;

/**
 * url工具类
 */

public final class UrlUtils {

    /**
     * 是否为社区url
     */
    public static boolean isCommunityUrl(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        String domain = StringUtils.handleUrl(KZApplication.getInstance().getHomePage(false));
        String testUrl = "http://" + domain + "/clubv2/";
        return url.startsWith(testUrl);
    }

    /**
     * 是否为用户发布页
     * @param url 需要判断的url
     */
    public static boolean isPublishPage(String url) {
        if(TextUtils.isEmpty(url)){
            return false;
        }
        String domain = StringUtils.handleUrl(KZApplication.getInstance().getHomePage(false));
        String testUrl = "http://" + domain + "/club/forum";
        return url.startsWith(testUrl) && url.endsWith("/pub");
    }
}
