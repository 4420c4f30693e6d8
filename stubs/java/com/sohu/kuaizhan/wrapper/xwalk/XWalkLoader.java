// Stand-in: the Crosswalk web runtime (a renderer) can't be had here. Its loader keeps only the state
// the network receiver drives: a download runs on Wi-Fi and is cancelled on other networks.
package com.sohu.kuaizhan.wrapper.xwalk;

import android.content.Context;

public class XWalkLoader {
    private static boolean sLoading;

    public static boolean isXwalkActived(Context context) {
        return false;
    }

    public static void loadFromRemote(Context context) {
        sLoading = true;
    }

    public static void cancelLoad() {
        sLoading = false;
    }

    public static boolean isLoading() {
        return sLoading;
    }
}
