/*
 * Response envelope pairing a numeric ret code with navigation data.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class NaviInfo {
    public int ret;
    public NaviData data;
}
