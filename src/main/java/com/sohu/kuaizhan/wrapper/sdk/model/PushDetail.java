/*
 * Gson model of push settings for two providers, each with an id, a key and an on/off flag, read
 * from keys prefixed xm_ and hw_.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PushDetail {

    @SerializedName("xm_id")
    public String xmId;

    @SerializedName("xm_key")
    public String xmKey;

    @SerializedName("open_xm")
    public boolean openXm;

    @SerializedName("hw_id")
    public String hwId;

    @SerializedName("hw_key")
    public String hwKey;

    @SerializedName("open_hw")
    public boolean openHw;


}
