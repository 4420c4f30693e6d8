/*
 * Navigation payload for the site: layout detail, theme colours as strings, and the site's url,
 * logo, name and font url.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class NaviData {
    public NaviDataDetail navaDataDetail;
    public Theme theme;
    public String siteUrl;
    public String logoUrl;
    public String siteName;
    public String fontUrl;

    public static class Theme {
        public String themeColor;
        public String textNormalColor;
    }
}
