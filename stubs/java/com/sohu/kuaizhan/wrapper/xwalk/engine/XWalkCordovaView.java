// Stand-in: the web view of the Crosswalk engine, which can't be had here; the app's engine is Cordova's own.
package com.sohu.kuaizhan.wrapper.xwalk.engine;

import android.content.Context;
import android.widget.FrameLayout;

public class XWalkCordovaView extends FrameLayout {
    public XWalkCordovaView(Context context) {
        super(context);
    }
}
