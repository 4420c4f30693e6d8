package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Does the device's part for the web view: Robolectric loads no page, so the page callbacks are made here. */
public final class Pages {
    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.cordova_id);
    }

    public static String loaded(Activity activity) {
        return webView(activity).getUrl();
    }

    /** Start, title and finish of the page the web view loaded last. */
    public static void show(Activity activity, String title) {
        WebView webView = webView(activity);
        String url = loaded(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageStarted(webView, url, null);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        client.onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
