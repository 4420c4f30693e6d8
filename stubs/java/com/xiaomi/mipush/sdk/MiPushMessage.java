// Stand-in for the Xiaomi push SDK, which can't be had here.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    private final String mContent;

    MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
