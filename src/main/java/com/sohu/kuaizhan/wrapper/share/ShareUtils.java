/*
 * Builds a ShareWindow from the activity, config and content, and shows it immediately.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;

public class ShareUtils {
    public static void share(Activity activity, ShareConfig config, ShareContent content) {
        ShareWindow shareWindow = new ShareWindow(activity, config, content);
        shareWindow.show();
    }

}
