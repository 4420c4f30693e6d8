/*
 * Handles notifications shown by the vendor push agent. The selfshow_info extra is decoded as
 * UTF-8 JSON into HwSdkReceiveData, and the selfshow_event_id extra chooses the path. With no
 * event id, the url in adContent.param goes to IntentUtils.ackServerFromPush as an arrival
 * receipt. With any id other than "2", a psContent command of "url" with a non-empty url goes to
 * IntentUtils.handlePushMessage.
 */
package com.sohu.kzpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sohu.kzpush.data.HwSdkReceiveData;
import com.sohu.kzpush.utils.IntentUtils;

import java.io.UnsupportedEncodingException;

/**
 * 华为通知栏点击广播
 */

public class HWClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = "";
        try {
            // Broadcasts without the payload are ignored.
            if(intent.getByteArrayExtra("selfshow_info")==null) return;
            data = new String(intent.getByteArrayExtra("selfshow_info"),"UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        HwSdkReceiveData hwSdkReceiveData = gson.fromJson(data, HwSdkReceiveData.class);

        if(TextUtils.isEmpty(intent.getStringExtra("selfshow_event_id"))){
            //到达回执
            IntentUtils.ackServerFromPush(context, hwSdkReceiveData.msgContent.adContent.param.url);
        }else if(!intent.getStringExtra("selfshow_event_id").equals("2")){
            //点击回执
            if (hwSdkReceiveData.msgContent.psContent.cmd.equals("url")
                    && !TextUtils.isEmpty(hwSdkReceiveData.msgContent.psContent.param.url)) {
                IntentUtils.handlePushMessage(context, hwSdkReceiveData.msgContent.psContent.param.url);
            }
        }
    }
}
