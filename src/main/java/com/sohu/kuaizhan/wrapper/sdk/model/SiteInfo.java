/*
 * Gson model of site info. siteName has no SerializedName, so Gson matches it by its own field
 * name.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class SiteInfo {

    @SerializedName("logo")
    public String logo;


    @SerializedName("siteUrl")
    public String siteUrl;


    @SerializedName("private_domain")
    public String privateSiteUrl;

    public String siteName;


}
