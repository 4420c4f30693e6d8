// Stand-in for the LeanCloud IM SDK (a chat service that can't be had here); ChatFragment only compiles against it.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

public abstract class AVIMConversation {
    public abstract void queryMessages(AVIMMessagesQueryCallback callback);
}
