/*
 * Renders one bottom bar slot as a centered column with an optional icon above a single-line
 * title, padded by 5dp on every side. bindData stores the item and icon flag and draws them.
 * notifyDataChanged redraws from the stored item, so a bind must come first.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

public class KZBottomBarRelativeLayout extends RelativeLayout implements SelectableView {

    private TextView  mTextView;
    private KZTextView mIconView;
    private MenuItem  mMenuItem;
    private boolean   mShouldShowIcon;
    private int       mTextColor;
    private Context   mContext;

    public KZBottomBarRelativeLayout(Context context, int textColor) {
        super(context);
        mTextColor = textColor;
        mContext = context;
        init();
        int padding = DisplayUtil.dip2px(context, 5);
        setPadding(padding, padding, padding, padding);
    }

    /**
     * The icon and title are stacked in a vertical LinearLayout, which is then centered in this
     * layout; both children are centered horizontally in the column.
     */
    private void init() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        mIconView = new KZTextView(mContext);
        mIconView.setTextSize(18);
        mIconView.setTextColor(mTextColor);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(mIconView, iconParams);

        mTextView = new TextView(mContext);
        mTextView.setTextSize(12);
        mTextView.setTextColor(mTextColor);
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setMaxLines(1);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(mTextView, textParams);
        addView(linearLayout, params);
    }

    /**
     * With an icon, the title shrinks to 12sp and gets a 2dp top gap below the icon. Without one,
     * the icon is removed from layout and the title grows to 14sp. The selected flag is not read
     * here.
     */
    private void showData() {
        if (mShouldShowIcon) {
            mIconView.setVisibility(View.VISIBLE);
            mTextView.setTextSize(12);
            mIconView.setText(mMenuItem.icon);
        } else {
            mIconView.setVisibility(View.GONE);
            mTextView.setTextSize(14);
        }
        // A null or empty title clears the text instead of leaving an earlier title in place.
        if (!TextUtils.isEmpty(mMenuItem.title)) {
            mTextView.setText(mMenuItem.title);
        } else {
            mTextView.setText("");
        }
        if (mShouldShowIcon) {
            // The cast holds because init added the title to a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
            params.topMargin = DisplayUtil.dip2px(mContext, 2);
            mTextView.setLayoutParams(params);
        }
    }

    @Override
    public void bindData(MenuItem item, boolean shouldShowIcon) {
        mMenuItem = item;
        mShouldShowIcon = shouldShowIcon;
        showData();
    }

    @Override
    public void notifyDataChanged() {
        showData();
    }
}
