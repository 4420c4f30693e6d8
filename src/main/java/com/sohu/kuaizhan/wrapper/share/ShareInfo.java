/*
 * Gson model of a site's share text: a title, content and picture URL read from share_title,
 * share_content and pic_url.
 */
package com.sohu.kuaizhan.wrapper.share;

import com.google.gson.annotations.SerializedName;

public class ShareInfo {

    @SerializedName("share_title")
    public String shareTitle;

    @SerializedName("share_content")
    public String shareContent;

    @SerializedName("pic_url")
    public String picUrl;


}
