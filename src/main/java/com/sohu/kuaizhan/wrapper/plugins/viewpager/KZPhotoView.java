/*
 * Image view for one photo page, scaled to fit wholly inside its bounds while keeping its aspect
 * ratio.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.widget.ImageView;

/**
 * 看图页中的一张图片 (position 为它在列表中的位置).
 */
public class KZPhotoView extends ImageView {

    public KZPhotoView(Context context, int position) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
