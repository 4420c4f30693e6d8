/*
 * Each row shows an icon-font glyph and a title, both tinted with the caller's selected colour
 * when the item's selected flag is set and a fixed grey resource otherwise. The icon can be hidden
 * for the whole list. Rows are recycled through convertView, so every field is rebound on each
 * call.
 */
package com.sohu.kuaizhan.wrapper.navi.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.List;

/**
 * 菜单列表(抽屉, 下拉列表): 图标字体 + 标题, 选中项用给定的颜色.
 */
public class KZDrawerMenuAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<MenuItem> mMenuItemList;
    private final int mSelectedColor;
    private final int mNormalColor;
    private final boolean mShouldShowIcon;

    /**
     * The list is kept by reference, so later changes to it appear after notifyDataSetChanged.
     */
    public KZDrawerMenuAdapter(Context context, List<MenuItem> menuItemList, int selectedColor, boolean shouldShowIcon) {
        mContext = context;
        mMenuItemList = menuItemList;
        mSelectedColor = selectedColor;
        // Read once here; the unselected grey does not follow later resource or theme changes.
        mNormalColor = context.getResources().getColor(R.color.color_666);
        mShouldShowIcon = shouldShowIcon;
    }

    @Override
    public int getCount() {
        return mMenuItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMenuItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_menu_list, parent, false);
        }
        MenuItem menuItem = mMenuItemList.get(position);
        TextView iconView = (TextView) convertView.findViewById(R.id.tv_menu_icon);
        TextView titleView = (TextView) convertView.findViewById(R.id.tv_menu_title);
        // Icon and title share one colour, so a selected row is highlighted as a whole.
        int color = menuItem.selected ? mSelectedColor : mNormalColor;
        iconView.setVisibility(mShouldShowIcon ? View.VISIBLE : View.GONE);
        iconView.setText(menuItem.icon);
        iconView.setTextColor(color);
        // A null or empty title is shown as empty text rather than passing null to setText.
        titleView.setText(TextUtils.isEmpty(menuItem.title) ? "" : menuItem.title);
        titleView.setTextColor(color);
        return convertView;
    }
}
