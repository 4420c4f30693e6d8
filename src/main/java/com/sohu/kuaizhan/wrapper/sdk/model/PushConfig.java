/*
 * Gson envelope of a push-configuration response: a code, a message, and the PushDetail found
 * under data.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class PushConfig {


    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public PushDetail data;

}
