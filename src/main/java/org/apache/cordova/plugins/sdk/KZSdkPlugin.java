/*
 * Routes page script calls to a fixed list of observers and controls which URLs the web view may
 * load. pluginInitialize must run before execute, since it builds the observers. It gives each one
 * the host activity, a main-thread handler and a listener that starts activities through Cordova,
 * so results come back to this plugin. execute hands an action to the first observer that claims
 * it. Activity results go to all observers, and onDestroy tears them down and clears RequestUtil.
 */
package org.apache.cordova.plugins.sdk;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;
import com.sohu.kuaizhan.wrapper.community.UrlUtils;
import com.sohu.kuaizhan.wrapper.community.cordova.CommunityImpl;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.plugins.sdk.observer.ActionBarObserver;
import org.apache.cordova.plugins.sdk.observer.MediaObserver;
import org.apache.cordova.plugins.sdk.observer.PageObserver;
import org.apache.cordova.plugins.sdk.observer.PluginObserver;
import org.apache.cordova.plugins.sdk.util.RequestUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面 JS 调用 cordova.exec(success, error, "KZSdk", action, [{...}]) 的入口:
 * 把 action 和参数对象交给注册了该 action 的 Observer, 并转交 activity 的返回结果.
 */
public class KZSdkPlugin extends CordovaPlugin {
    private PluginObserver[] mObservers;

    @Override
    protected void pluginInitialize() {
        PluginObserver.RequestListener listener = new PluginObserver.RequestListener() {
            @Override
            public void startActivityForResult(Intent intent, int requestCode) {
                cordova.startActivityForResult(KZSdkPlugin.this, intent, requestCode);
            }
        };
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Array order decides which observer wins if two claim the same action.
        mObservers = new PluginObserver[]{new ActionBarObserver(), new MediaObserver(), new PageObserver()};
        for (PluginObserver observer : mObservers) {
            // The cast requires the host activity to be a KZWebActivity; any other activity throws
            // ClassCastException here.
            observer.init((KZWebActivity) cordova.getActivity(), mainHandler, listener);
        }
    }

    @Override
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        // Example: [{"title":"a"}] yields {"title":"a"}. "[]" or a non-object first element yields
        // null, which is passed on as "{}".
        JSONObject data = new JSONArray(rawArgs).optJSONObject(0);
        for (PluginObserver observer : mObservers) {
            if (observer.hasAction(action)) {
                observer.onAction(action, data == null ? "{}" : data.toString(), callbackContext,
                        callbackContext.getCallbackId());
                return true;
            }
        }
        // false tells Cordova the action is unknown.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        for (PluginObserver observer : mObservers) {
            // Every observer sees every result, so each must check requestCode itself.
            observer.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onDestroy() {
        for (PluginObserver observer : mObservers) {
            observer.destroy();
        }
        RequestUtil.clear();
    }

    /** 页面打开发帖页时, 改为打开原生的发帖页 */
    @Override
    public boolean onOverrideUrlLoading(String url) {
        if (UrlUtils.isPublishPage(url)) {
            new CommunityImpl(cordova.getActivity()).goPublish();
            return true;
        }
        return false;
    }

    /** 站点的网页(http/https)可以在应用内打开, 加载资源, 调用本插件 */
    @Override
    public Boolean shouldAllowNavigation(String url) {
        return isWebUrl(url);
    }

    @Override
    public Boolean shouldAllowRequest(String url) {
        return isWebUrl(url);
    }

    @Override
    public Boolean shouldAllowBridgeAccess(String url) {
        return isWebUrl(url);
    }

    private static Boolean isWebUrl(String url) {
        // null rather than false leaves the decision to other plugins and the default policy.
        return url.startsWith("http://") || url.startsWith("https://") ? Boolean.TRUE : null;
    }
}
