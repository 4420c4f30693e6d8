// Stand-in for the WeChat SDK (a sign-in and share service that can't be had here).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
