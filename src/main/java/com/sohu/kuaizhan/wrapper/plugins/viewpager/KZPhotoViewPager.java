package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看图的 ViewPager: 多指缩放时 ViewPager 可能抛出的越界异常不让程序崩溃.
 */
public class KZPhotoViewPager extends ViewPager {
    public KZPhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
