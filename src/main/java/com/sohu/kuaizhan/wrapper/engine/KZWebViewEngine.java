/*
 * Extends Cordova's system WebView engine by replacing its chrome and view clients after the base
 * init. Progress changes go to an optional ProgressChangedListener. Page titles are posted to
 * plugins as an onReceivedTitle message with a JSON title field. URL-loading decisions through
 * shouldOverrideUrlLoading first post onNavigationAttempt with the url. Each override calls the
 * base method first, so stock Cordova handling is kept.
 */
package com.sohu.kuaizhan.wrapper.engine;

import android.content.Context;
import android.webkit.WebView;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.PluginManager;
import org.apache.cordova.ProgressChangedListener;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova 的系统 WebView 引擎, 另外报告加载进度, 以及 onReceivedTitle ({title}) 和 onNavigationAttempt (url) 消息.
 * 由 config.xml 的 webview 选项指定.
 */
public class KZWebViewEngine extends SystemWebViewEngine {
    /**
     * Optional; may be set before or after init, since it is read on every progress update.
     */
    private ProgressChangedListener mProgressChangedListener;

    public KZWebViewEngine(Context context, CordovaPreferences preferences) {
        super(context, preferences);
    }

    public void setProgressChangedListener(ProgressChangedListener listener) {
        mProgressChangedListener = listener;
    }

    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client,
                     CordovaResourceApi resourceApi, PluginManager pluginManager,
                     NativeToJsMessageQueue nativeToJsMessageQueue) {
        // Must run first: the new clients are set afterwards, so they replace whatever the base
        // installed.
        super.init(parentWebView, cordova, client, resourceApi, pluginManager, nativeToJsMessageQueue);
        webView.setWebChromeClient(new SystemWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mProgressChangedListener != null) {
                    mProgressChangedListener.onProgressChanged(newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                try {
                    KZWebViewEngine.this.pluginManager.postMessage("onReceivedTitle", new JSONObject().put("title", title));
                } catch (JSONException ignored) {
                }
            }
        });
        webView.setWebViewClient(new SystemWebViewClient(this) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Posted before the base decision, so plugins see the attempt even when the base
                // then handles the url itself.
                KZWebViewEngine.this.pluginManager.postMessage("onNavigationAttempt", url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }
}
