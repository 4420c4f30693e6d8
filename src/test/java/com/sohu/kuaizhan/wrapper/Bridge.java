package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Does the page script's part: calls the app's plugin as cordova.exec("KZSdk", action, [args]) would. */
public final class Bridge {
    public final List<PluginResult> results = new CopyOnWriteArrayList<>();
    private final CallbackContext callback;
    private final CordovaWebView webView;

    public Bridge(KZWebActivity activity) throws Exception {
        Field appView = KZWebActivity.class.getDeclaredField("appView");
        appView.setAccessible(true);
        webView = (CordovaWebView) appView.get(activity);
        callback = new CallbackContext("KZSdk1", webView) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
    }

    /** Runs the action with the given argument object (JSON) and lets the main thread do its part. */
    public boolean exec(String action, String args) throws Exception {
        boolean handled = plugin().execute(action, "[" + args + "]", callback);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    /** The plugin instance of the page now loaded (Cordova makes new ones for each page). */
    public CordovaPlugin plugin() {
        return webView.getPluginManager().getPlugin("KZSdk");
    }
}
