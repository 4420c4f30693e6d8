/*
 * Subclass that adds no behaviour of its own to KZTextView, giving community layouts their own
 * type name.
 */
package com.sohu.kuaizhan.wrapper.community.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;

/**
 * 社区页面的图标字体按钮, 字体同导航图标 (KZTextView).
 */
public class CommTextView extends KZTextView {
    public CommTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
