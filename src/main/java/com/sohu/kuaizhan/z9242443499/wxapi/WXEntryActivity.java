/*
 * Short-lived activity that receives WeChat callback intents, passes them to the object built by
 * WeiXin.createWXLogin when an app id is set, and then closes itself.
 */
package com.sohu.kuaizhan.z9242443499.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.plugins.login.WeiXin;
import com.sohu.kuaizhan.z9242443499.R;

public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx);
        handleWXResp(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleWXResp(intent);
    }

    private void handleWXResp(Intent data) {
        if (!TextUtils.isEmpty(WeiXin.mAppId)) {
            WeiXin.createWXLogin(WeiXin.mAppId, this).handleIntent(data);
        }
        // Finishes even when no app id is set, so the activity never stays on screen.
        finish();
    }

}
