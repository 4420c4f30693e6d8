/*
 * Popup window whose content sits inside a KZPopupWindowLayout, which receives the colour, radius,
 * side, window rectangle and anchor point. Builder collects context, size, margins, content view,
 * colour, radius and side, and build applies them once. Each showBelow or showAbove call measures
 * the layout and computes a screen position clamped between the left and right margins. It then
 * passes the rectangle and anchor point to the layout and shows the window there.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * 带箭头的弹出窗口, 箭头指向锚点, 显示在锚点的下方或上方.
 */
public class KZPopupMenuWindow extends PopupWindow {
    public static final int BELOW_OF = 1;
    public static final int ABOVE_OF = 2;

    private final KZPopupWindowLayout mLayout;
    /**
     * Pixel gaps ordered left, top, right, bottom; top applies when shown below the anchor, bottom
     * when shown above it.
     */
    private final int[] mMargins;

    private KZPopupMenuWindow(Builder builder) {
        super(builder.mContext);
        mLayout = new KZPopupWindowLayout(builder.mContext);
        mLayout.setBackColor(builder.mColor);
        // A negative radius, the Builder default, leaves the layout's own radius unchanged.
        if (builder.mRadius >= 0) {
            mLayout.setRadius(builder.mRadius);
        }
        mLayout.setRelation(builder.mRelation);
        mLayout.addView(builder.mContentView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mMargins = builder.mMargins;
        setContentView(mLayout);
        setWidth(builder.mWidth);
        setHeight(builder.mHeight);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    public void showBelow(View anchor) {
        show(anchor, BELOW_OF);
    }

    public void showAbove(View anchor) {
        show(anchor, ABOVE_OF);
    }

    private void show(View anchor, int relation) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int screenWidth = anchor.getResources().getDisplayMetrics().widthPixels;
        mLayout.setRelation(relation);
        // Height is exact when a positive height was set, otherwise unspecified so the content
        // decides.
        mLayout.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY),
                getHeight() > 0 ? View.MeasureSpec.makeMeasureSpec(getHeight(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = mLayout.getMeasuredWidth();
        int height = mLayout.getMeasuredHeight();
        int anchorX = location[0] + anchor.getWidth() / 2;
        // Centres the popup on the anchor, then clamps it. With screen 1080, width 400 and side
        // margins 16, an anchor at x 1000 gives 800, which is capped to 1080-16-400 = 664. An
        // anchor at x 100 gives -100, which is raised to 16.
        int left = Math.max(mMargins[0], Math.min(anchorX - width / 2, screenWidth - mMargins[2] - width));
        // The arrow point is the anchor's bottom edge when below and its top edge when above.
        int anchorY = relation == BELOW_OF ? location[1] + anchor.getHeight() : location[1];
        // Above places the popup so its bottom edge sits mMargins[3] pixels over the anchor's top.
        int top = relation == BELOW_OF ? anchorY + mMargins[1] : anchorY - height - mMargins[3];
        mLayout.setWindowRect(new Rect(left, top, left + width, top + height));
        mLayout.setAnchorPos(new Point(anchorX, anchorY));
        showAtLocation(anchor, Gravity.NO_GRAVITY, left, top);
    }

    public static class Builder {
        private Context mContext;
        private int mWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int[] mMargins = new int[4];
        private View mContentView;
        private int mColor = Color.parseColor("#49484b");
        /**
         * Negative means no radius is passed to the layout.
         */
        private int mRadius = -1;
        private int mRelation = BELOW_OF;

        public Builder with(Context context) {
            mContext = context;
            return this;
        }

        public Builder width(int width) {
            mWidth = width;
            return this;
        }

        public Builder height(int height) {
            mHeight = height;
            return this;
        }

        /** 左, 上, 右, 下 */
        public Builder margins(int[] margins) {
            mMargins = margins;
            return this;
        }

        public Builder contentView(View contentView) {
            mContentView = contentView;
            return this;
        }

        public Builder windowColor(int color) {
            mColor = color;
            return this;
        }

        public Builder windowRadius(int radius) {
            mRadius = radius;
            return this;
        }

        public Builder windowRelation(int relation) {
            mRelation = relation;
            return this;
        }

        public KZPopupMenuWindow build() {
            return new KZPopupMenuWindow(this);
        }
    }
}
