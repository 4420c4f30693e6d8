/*
 * Shared string keys, here the intent extra passed between screens.
 */
package com.sohu.kuaizhan.wrapper;

public class Constants {
    /** 点击开屏广告后打开的链接 */
    public static final String EXTRA_AD_URL = "extra_ad_url";
}
