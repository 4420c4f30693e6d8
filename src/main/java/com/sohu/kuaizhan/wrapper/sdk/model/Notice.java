/*
 * Gson model of a site notice with a type code, URL, link and start and end times, plus three
 * named int constants 1, 2 and 3.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Notice {

    @SerializedName("notice_type")
    public int type;

    @SerializedName("notice_url")
    public String noticeUrl;

    @SerializedName("start_time")
    public long startTime;

    @SerializedName("end_time")
    public long endTime;

    @SerializedName("notice_link")
    public String notice_link;


    public static final int TOP_CLOSE = 1;
    public static final int RIGHT_CLOSE = 2;
    public static final int NO_CLOSE = 3;

}
