/*
 * Renders one pop-up menu row as either a centered icon or a centered single-line title, chosen
 * per bind. bindData stores the item and flag and draws them. notifyDataChanged redraws from the
 * stored item, so a bind must happen first.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;

public class KZBottomBarPopUpLayout extends RelativeLayout implements SelectableView{

    private Context mContext;
    private KZTextView mIconView;
    private TextView  mTextView;
    private int       mTextColor;
    private MenuItem  mMenuItem;
    private boolean   mShouldShowIcon;

    public KZBottomBarPopUpLayout(Context context, int textColor) {
        super(context);
        mContext = context;
        mTextColor = textColor;
        init();
    }

    /**
     * Both children share the center of the row and are created once; showData hides whichever one
     * is not in use.
     */
    private void init() {
        mIconView = new KZTextView(mContext);
        mIconView.setTextSize(22);
        mIconView.setTextColor(mTextColor);
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mIconView, iconParams);

        mTextView = new TextView(mContext);
        mTextView.setTextSize(14);
        mTextView.setTextColor(mTextColor);
        // Long titles are cut to one line with a trailing ellipsis.
        mTextView.setEllipsize(TextUtils.TruncateAt.END);
        mTextView.setMaxLines(1);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(mTextView, textParams);
    }

    @Override
    public void bindData(MenuItem item, boolean shouldShowIcon) {
        mMenuItem = item;
        mShouldShowIcon = shouldShowIcon;
        showData();
    }

    /**
     * The item's selected flag is not read, so a refresh only re-applies the icon or the title
     * text.
     */
    private void showData() {
        if (mShouldShowIcon) {
            mIconView.setVisibility(View.VISIBLE);
            mTextView.setVisibility(View.GONE);
            mIconView.setText(mMenuItem.icon);
        } else {
            mTextView.setVisibility(View.VISIBLE);
            mIconView.setVisibility(View.GONE);
            mTextView.setText(mMenuItem.title);
        }
    }

    @Override
    public void notifyDataChanged() {
        showData();
    }
}
