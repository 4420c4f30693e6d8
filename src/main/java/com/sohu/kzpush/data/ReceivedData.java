/*
 * Holds a push message's text and link, readable only through getters.
 */
package com.sohu.kzpush.data;

/**
 * 推送消息 "pushId|{json}" 中的 json: 消息文字和点击后打开的链接.
 */
public class ReceivedData {
    private String message;
    private String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }
}
