/*
 * ViewPager subclass adding no behaviour, with the attribute-set constructor that layout inflation
 * needs.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 看图的 ViewPager.
 */
public class KZPhotoViewPager extends ViewPager {
    public KZPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
