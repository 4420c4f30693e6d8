/*
 * Gson model of a response carrying a code, a message and a string payload, with a compact
 * toString.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Picture {

    @SerializedName("code")
    public int code;

    @SerializedName("msg")
    public String msg;

    @SerializedName("data")
    public String data;

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{code:").append(code);
        // TextUtils.isEmpty treats null and "" alike, so either one drops the part; for example,
        // code 0 with no msg and data "x" prints {code:0,data:x}.
        if (!TextUtils.isEmpty(msg)) stringBuilder.append(",msg:" + msg);
        if (!TextUtils.isEmpty(data)) stringBuilder.append(",data:" + data);
        stringBuilder.append("}");
        return stringBuilder.toString();
    }
}
