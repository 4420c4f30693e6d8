/*
 * Pull-to-refresh layout whose pull gesture depends on the scroll position of any chosen target
 * view rather than its direct child.
 */
package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新: 目标视图在顶部时下拉, 松手后开始刷新.
 */
public class SwipeRefresh extends SwipeRefreshLayout {

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTarget(final View target) {
        setOnChildScrollUpCallback(new OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                // -1 asks about scrolling up. While this is true, the layout treats the pull as
                // content scrolling and doesn't start a refresh.
                return target.canScrollVertically(-1);
            }
        });
    }

    public void onRefreshingComplete(boolean success) {
        setRefreshing(false);
    }
}
