/*
 * Turns a push broadcast into a status-bar notification for the host app. onReceive drops the
 * broadcast if the action is wrong, if the stored show_push switch is off, or if the channel
 * prefix does not match one built from the stored access_id and deviceToken. It then builds a
 * notification whose tap fires a package-local CALLBACK_TO_GET_URL broadcast carrying the optional
 * url. Title and icon come from the app's own package info through the two helpers, with fixed
 * fallbacks. A static counter numbers each notification and its pending intent.
 */
package com.sohu.kzpush.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.sohu.kzpush.R;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.sohu.kzpush.utils.StringUtil;

public class FSReceiver extends BroadcastReceiver {
    /**
     * Static, so it is shared across the receiver instances created per broadcast; it starts at 1
     * and serves as both the notification id and the PendingIntent request code.
     */
    private static int NotificationId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // 连接成功以后, 从服务端向客户端发送消息
        String targetSite = String.format("kzapp/%s", SharedPreferencesUtils.getLong(context, "access_id"));
        String targetDevice = String.format("kzapp/%s", SharedPreferencesUtils.getString(context,
                "deviceToken"));
        if (!intent.getAction().equals(PushBuildConfig.CALLBACK_TO_APPS)) {
            return;
        }

        // Show push
        boolean show_push = SharedPreferencesUtils.getBoolean(context, "show_push", true);
        // A stored false drops every message silently; with no stored value the default true lets
        // them through.
        if (!show_push) {
            return;
        }
        // Get the message, topic and other informations from the intent
        String channel = intent.getExtras().getString(PushBuildConfig.CALLBACK_TO_APPS_CHANNEL);
        String data = intent.getExtras().getString(PushBuildConfig.CALLBACK_TO_APPS_DATA);
        String url = intent.getExtras().getString(PushBuildConfig.CALLBACK_TO_APPS_URL);
        Log.d("TEST", channel + "----" + targetSite + "..." + data);
        // Check the params
        if (StringUtil.isEmpty(data)) {
            return;
        }
        if (StringUtil.isEmpty(channel)) {
            return;
        }
        // The channel must begin with "kzapp/" plus the stored access id or the stored device
        // token; e.g. with access_id 42, "kzapp/42/news" passes while "kzapp/7/news" fails unless
        // it matches the token prefix.
        if (!channel.startsWith(targetSite) && (targetDevice == null || !channel.startsWith(targetDevice))) {
            return;
        }

        // Show the notification
        Intent resultIntent = new Intent(PushBuildConfig.CALLBACK_TO_GET_URL);
        // Limiting the broadcast to this package keeps the tap intent away from other apps'
        // receivers.
        resultIntent.setPackage(context.getPackageName());
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(getAppIcon(context))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true);
        mBuilder.setContentTitle(getAppLable(context));
        // The notification message is not empty.
        try {
            mBuilder.setContentText(data);
            mBuilder.setTicker(data);
            // If we want to open some url, put the url to the intent.
            if (url != null) {
                resultIntent.putExtra(PushBuildConfig.KEY_GET_URL, url);
            }
            // Each notification has its own request code, so FLAG_UPDATE_CURRENT does not
            // overwrite the url extra of an earlier notification's tap intent.
            PendingIntent pendingIntent =
                    PendingIntent.getBroadcast(context, NotificationId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            mBuilder.setContentIntent(pendingIntent);
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.
                            getSystemService(Context.NOTIFICATION_SERVICE);
            mNotifyMgr.notify(NotificationId, mBuilder.build());
            // Incremented only after notify succeeds; e.g. the first message uses 1 and the next
            // uses 2, so earlier notifications stay instead of being replaced.
            NotificationId++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Get the name of the app.
    private String getAppLable(Context pContext) {
        PackageManager lPackageManager = pContext.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(
                    pContext.getApplicationInfo().packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        // Falls back to "Unknown" when the package lookup fails; the label is cast to String.
        return (String) (lApplicationInfo != null ? lPackageManager.getApplicationLabel(
                lApplicationInfo) : "Unknown");

    }

    // Get the icon of the app.
    private int getAppIcon(Context context) {
        PackageManager lPackageManager = context.getPackageManager();
        ApplicationInfo lApplicationInfo = null;
        try {
            lApplicationInfo = lPackageManager.getApplicationInfo(
                    context.getApplicationInfo().packageName,
                    0);
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }

        // Falls back to the library's bundled launcher icon when the lookup fails, so setSmallIcon
        // always gets a resource id.
        return lApplicationInfo != null ? lApplicationInfo.icon : R.drawable.ic_launcher;
    }
}
