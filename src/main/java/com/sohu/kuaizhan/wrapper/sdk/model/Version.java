/*
 * Gson model of an app version record, with a helper that compares version codes.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("site_id")
    public String siteId;

    @SerializedName("version_code")
    public int versioncode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("new_release_url")
    public String apkUrl;

    /**
     * True only when the other code is strictly greater: 5 against 6 gives true, and 6 against 6
     * gives false. A null newVersion throws NullPointerException.
     */
    public boolean needUpdate(Version newVersion) {
        return versioncode < newVersion.versioncode;
    }
}
