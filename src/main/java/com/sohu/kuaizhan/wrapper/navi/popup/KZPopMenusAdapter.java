/*
 * Builds each popup row in code as a fixed-size white TextView showing the item name and an
 * optional left icon. Items are appended through addMenus, which notifies the list. getView reuses
 * a recycled TextView and rebinds text and icon each time. An icon shows only when the adapter was
 * built with hasIcon and the item has a non-zero resource.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出菜单的列表: 每行一个可选的图标和名称.
 */
public class KZPopMenusAdapter extends BaseAdapter {
    private final Context mContext;
    private final int mItemWidth;
    private final int mItemHeight;
    private final boolean mHasIcon;
    /**
     * Owned list that only grows: addMenus appends rather than replaces, so passing the same list
     * twice shows each item twice.
     */
    private final List<KZPopMenuItem> mMenus = new ArrayList<>();

    public KZPopMenusAdapter(Context context, ListView listView, int itemWidth, int itemHeight, boolean hasIcon) {
        mContext = context;
        mItemWidth = itemWidth;
        mItemHeight = itemHeight;
        mHasIcon = hasIcon;
    }

    public void addMenus(List<KZPopMenuItem> menus) {
        mMenus.addAll(menus);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMenus.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenus.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(mContext);
            // Exact pixel size from the constructor; a ListView child needs AbsListView layout
            // params.
            textView.setLayoutParams(new AbsListView.LayoutParams(mItemWidth, mItemHeight));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setTextColor(Color.WHITE);
            // 12dp converted to pixels, used as horizontal padding and as the gap between icon and
            // text.
            int padding = DisplayUtil.dip2px(mContext, 12);
            textView.setPadding(padding, 0, padding, 0);
            textView.setCompoundDrawablePadding(padding);
        }
        KZPopMenuItem item = mMenus.get(position);
        textView.setText(item.name);
        // Set on every bind, with 0 to clear, so a recycled row never keeps the previous item's
        // icon.
        textView.setCompoundDrawablesWithIntrinsicBounds(mHasIcon && item.iconRes != 0 ? item.iconRes : 0, 0, 0, 0);
        return textView;
    }
}
