/*
 * Draws MenuItem entries as cells of a dynamic grid. Each cell is a TextView whose font shrinks
 * for longer titles and whose outline and text color show the selected state. getView reuses a
 * convertView through the Holder stored in its tag, then sets the stroke and color again on every
 * call so a recycled cell shows its current item's state. The item list and column count are
 * passed to BaseDynamicGridAdapter, and items come back through getItem.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;
import com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview.BaseDynamicGridAdapter;
import com.sohu.kuaizhan.wrapper.utils.DisplayUtil;

import java.util.List;

public class KZTopGridAdapter extends BaseDynamicGridAdapter {

    private int mSelectedColor;
    private int mNormalColor;

    //默认字体大小
    private int mDefaultSize = 14;

    public KZTopGridAdapter(Context context, List<?> item, int columnCount, int selectedColor) {
        super(context, item, columnCount);
        mNormalColor = context.getResources().getColor(R.color.color_666);
        mSelectedColor = selectedColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.griditem_menu_navi, null);
            holder.menuItemTextView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // The cast requires every list element to be a MenuItem, although the constructor accepts
        // a List<?>.
        MenuItem menuItem = (MenuItem) getItem(position);

        if (TextUtils.isEmpty(menuItem.title)) {
            holder.menuItemTextView.setText("");
        } else {
            holder.menuItemTextView.setText(menuItem.title);
            // Titles of up to two characters use 14sp, and each extra character takes 1sp off, so
            // a five-character title gets 14 - (5 - 2) = 11sp.
            if (menuItem.title.length() <= 2) {
                holder.menuItemTextView.setTextSize(mDefaultSize);
            } else {
                holder.menuItemTextView.setTextSize(mDefaultSize - (menuItem.title.length() - 2));
            }
        }

        // The layout must give this TextView a shape background, because the cast fails for any
        // other drawable type.
        GradientDrawable bgShape = (GradientDrawable) holder.menuItemTextView.getBackground();
        // The 0.5dp outline and the text share one color: the caller's color when selected, the
        // resource gray otherwise.
        if (menuItem.selected) {
            //设置颜色
            bgShape.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), mSelectedColor);
            holder.menuItemTextView.setTextColor(mSelectedColor);
        } else {
            bgShape.setStroke(DisplayUtil.dip2px(getContext(), 0.5f), mNormalColor);
            holder.menuItemTextView.setTextColor(mNormalColor);
        }

        return convertView;
    }

    class Holder {
        TextView menuItemTextView;
    }
}
