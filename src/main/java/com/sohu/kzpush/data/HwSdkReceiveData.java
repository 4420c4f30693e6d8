/*
 * Mirrors the nested structure of a notification payload: two content entries of the same shape,
 * each a command with a URL parameter.
 */
package com.sohu.kzpush.data;

/**
 * 华为通知栏消息(selfshow_info)的内容.
 */
public class HwSdkReceiveData {
    public MsgContent msgContent;

    public static class MsgContent {
        public Content adContent;
        public Content psContent;
    }

    public static class Content {
        public String cmd;
        public Param param;
    }

    public static class Param {
        public String url;
    }
}
