package com.sohu.kuaizhan.wrapper.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 下拉刷新: 目标视图在顶部时向下拉过一定距离, 松手后开始刷新.
 */
public class SwipeRefresh extends FrameLayout {
    private static final int REFRESH_DISTANCE_DP = 64;

    private View mTarget;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private float mDownY;
    private boolean mDragging;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public SwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density);
    }

    public void setTarget(View target) {
        mTarget = target;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void onRefreshingComplete(boolean success) {
        mRefreshing = false;
    }

    private boolean canRefresh() {
        return isEnabled() && !mRefreshing && mTarget != null && !mTarget.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canRefresh()) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canRefresh()) {
            return super.onTouchEvent(ev);
        }
        float distance = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mDragging = mDragging || distance > mTouchSlop;
                if (mDragging) {
                    mTarget.setTranslationY(Math.max(0, distance / 2));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTarget.setTranslationY(0);
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDragging && distance > mRefreshDistance) {
                    mRefreshing = true;
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                mDragging = false;
                break;
            default:
                break;
        }
        return true;
    }
}
