/*
 * Callback through which TypeFaceManager hands a newly downloaded typeface to registered
 * listeners.
 */
package com.sohu.kuaizhan.wrapper.navi.typeface;

import android.graphics.Typeface;

/**
 * 当该接口收到TypeFace时会自动进行回调
 */
public interface OnTypeFaceReadyListener {

    public void onReady(Typeface typeface);

}
