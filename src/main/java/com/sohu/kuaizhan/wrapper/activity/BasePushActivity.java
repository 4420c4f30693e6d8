/*
 * Ties every subclass instance to the default EventBus from onCreate until onDestroy, and
 * initializes the push SDK with debug output off on each create, taking its ids, key, token and
 * site id from the application object.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.os.Bundle;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kzpush.api.KzPush;

import org.greenrobot.eventbus.EventBus;

/**
 * 注册event bus和kzpush的activity
 */
public class BasePushActivity extends KZWebActivity{
    public static final int DEAD = 0;
    public static final int SHOW = 1;
    public static final int HIDE = 2;
    /**
     * Static, so all instances share it and it holds whatever the last resume, stop or destroy
     * wrote; MainActivity reads it to decide whether a screen is in front.
     */
    public static int isActive = DEAD;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册event bus
        EventBus.getDefault().register(this);
        //初始化KzPush
        KZApplication application = KZApplication.getInstance();
        KzPush.enableDebug(false);
        KzPush.initPush(application, application.getPushId(), application.getPushKey(), application.getRequestToken(), application.getSiteId());
    }

    @Override
    protected void onResume() {
        isActive = SHOW;
        super.onResume();
    }

    @Override
    protected void onStop() {
        isActive = HIDE;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        //取消注册event bus
        EventBus.getDefault().unregister(this);
        isActive = DEAD;
        super.onDestroy();
    }
}
