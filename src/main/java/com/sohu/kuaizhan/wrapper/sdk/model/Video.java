/*
 * Gson model holding a single string read from the response's data key.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class Video {

   @SerializedName("data")
    public String data;

}
