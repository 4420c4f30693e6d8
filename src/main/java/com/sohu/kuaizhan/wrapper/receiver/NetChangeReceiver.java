/*
 * On each network-change broadcast, starts a remote XWalk load when on Wi-Fi with XWalk not yet
 * active, and calls cancelLoad otherwise.
 */
package com.sohu.kuaizhan.wrapper.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.utils.NetworkUtils;
import com.sohu.kuaizhan.wrapper.xwalk.XWalkLoader;

public class NetChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Checks use the application instance rather than the broadcast context; leaving Wi-Fi, or
        // XWalk already being active, both lead to cancelLoad.
        if (NetworkUtils.isWifi(KZApplication.getInstance()) && !XWalkLoader.isXwalkActived(KZApplication.getInstance())) {
            XWalkLoader.loadFromRemote(KZApplication.getInstance());
        } else {
            XWalkLoader.cancelLoad();
        }
    }

}
