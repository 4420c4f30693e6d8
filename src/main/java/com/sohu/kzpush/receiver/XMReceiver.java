/*
 * Handles push SDK callbacks. A register command result goes to InitPush as a success flag. An
 * arrived notification's content is acknowledged to the server, and a clicked one's content is
 * handed to IntentUtils.
 */
package com.sohu.kzpush.receiver;

import android.content.Context;

import com.sohu.kzpush.push.InitPush;
import com.sohu.kzpush.utils.IntentUtils;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送: 注册结果, 通知到达回执, 点击打开链接.
 */
public class XMReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        // Results of any other command are ignored.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
            InitPush.initXMStatus(context, message.getResultCode() == ErrorCode.SUCCESS);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        // Sends the same content string that the click handler receives.
        IntentUtils.ackServerFromPush(context, message.getContent());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        IntentUtils.handlePushMessage(context, message.getContent());
    }
}
