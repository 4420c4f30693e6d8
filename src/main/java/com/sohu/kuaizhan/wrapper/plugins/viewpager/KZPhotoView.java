package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.widget.ImageView;

/**
 * 看图页中的一张图片, 记住它在列表中的位置.
 */
public class KZPhotoView extends ImageView {
    private final int mPosition;

    public KZPhotoView(Context context, int position) {
        super(context);
        mPosition = position;
        setScaleType(ScaleType.FIT_CENTER);
    }

    public int getPosition() {
        return mPosition;
    }
}
