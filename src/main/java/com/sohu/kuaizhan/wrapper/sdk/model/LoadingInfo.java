/*
 * Gson model for loading settings: a type code, a picture string, and its width and height.
 */
package com.sohu.kuaizhan.wrapper.sdk.model;

import com.google.gson.annotations.SerializedName;

public class LoadingInfo {

     @SerializedName("type")
     public int type;
     @SerializedName("pic")
     public String pic;
     @SerializedName("width")
     public int width;
     @SerializedName("height")
     public int height;


}
