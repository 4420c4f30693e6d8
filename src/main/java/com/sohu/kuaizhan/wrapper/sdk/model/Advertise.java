/*
 * Gson model of a site advertisement: a start and end time, an image URL, a link and a placement
 * code.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Advertise {

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("ad_url")
    public String adUrl;

    @SerializedName("ad_link")
    public String adLink;

    //ad_type : 1 top  2 bottom
    @SerializedName("ad_type")
    public int adType;

    /**
     * Values the adType field can be compared against.
     */
    public static final int TYPE_TOP = 1;
    public static final int TYPE_BOTTOM = 2;


    @Override
    public String toString() {
        // The output covers the two times and both strings, but adType is not written.
        StringBuilder sb = new StringBuilder("{");
        sb.append("startTime:").append(startTime).append(",");
        sb.append("endTime:").append(endTime).append(",");
        sb.append("adLink:").append(adLink == null ?"null" : adLink).append(",");
        sb.append("adUrl:").append(adUrl == null ?"null" : adUrl).append("}");
        return sb.toString();
    }
}
