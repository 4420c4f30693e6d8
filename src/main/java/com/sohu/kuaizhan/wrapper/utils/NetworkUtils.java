/*
 * Supplies the user agent for the app's web requests, an error view with a reload button, and a
 * Wi-Fi connectivity check. The user agent is the navigation token, a space, then the client name
 * and the application's JS version joined by a slash.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

public class NetworkUtils {

    private static String mClientName = "KuaiZhanAndroidWrapper";
    private static String mNavi = "KZNativeNav/1.1";
    private static String mUserAgent;

    /**
     * Built on the first call and cached in a static field, so a JS version that changes later is
     * not reflected.
     */
    public static String getUserAgent() {
        if (mUserAgent == null) {
            mUserAgent = generateUserAgent(mClientName, KZApplication.getInstance().getJsVersion());
        }
        return mUserAgent;
    }

    private static String generateUserAgent(String clientName, String version) {
        StringBuilder ua = new StringBuilder(mNavi);
        ua.append(" ").append(clientName).append("/").append(version);
        return ua.toString();
    }

    /**
     * Inflates the error layout without a parent and wires its reload button to the listener; the
     * caller must add the returned view to a container.
     */
    public static View getNetUnavilableView(Context context, View.OnClickListener listener) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View errView = mInflater.inflate(R.layout.back_kz_webview_error, null);

        View reloadBtn = errView.findViewById(R.id.reload);
        reloadBtn.setOnClickListener(listener);

        return errView;
    }

    /**
     * True only when Wi-Fi network info exists and its state is CONNECTED; a Wi-Fi network that is
     * still connecting returns false.
     */
    public static boolean isWifi(Context context){
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && NetworkInfo.State.CONNECTED == info.getState();
    }
}
