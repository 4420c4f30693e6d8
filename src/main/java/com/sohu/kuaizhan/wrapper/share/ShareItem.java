/*
 * One share option described by an icon resource id, a name and a type code, with six named int
 * constants numbered 1 to 6.
 */
package com.sohu.kuaizhan.wrapper.share;

public class ShareItem {
    public int shareIconRes;
    public String shareName;
    public int shareType;

    public ShareItem(int shareIconRes, String shareName, int shareType) {
        this.shareIconRes = shareIconRes;
        this.shareName = shareName;
        this.shareType = shareType;
    }

    public static final int MOMENT = 1;
    public static final int WEIXIN = 2;
    public static final int WEIBO = 3;
    public static final int QQ = 4;
    public static final int QZONE = 5;
    public static final int COPY_LINK = 6;
}
