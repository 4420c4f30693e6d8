/*
 * Binds each ShareItem to an inflated cell showing its icon resource and name. Item ids are
 * positions, so click handlers can index the same list.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;

import java.util.List;

/**
 * 分享面板: 每个渠道的图标和名称, 位置与列表一致.
 */
public class ShareGridAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ShareItem> mShareItemList;

    public ShareGridAdapter(Context context, List<ShareItem> shareItemList) {
        mContext = context;
        // Kept by reference; changes to the list need notifyDataSetChanged before they appear.
        mShareItemList = shareItemList;
    }

    @Override
    public int getCount() {
        return mShareItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return mShareItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are inflated once and reused; both views are rebound on every call, so recycled
        // cells never show stale data.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_share, parent, false);
        }
        ShareItem item = mShareItemList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_share_icon)).setImageResource(item.shareIconRes);
        ((TextView) convertView.findViewById(R.id.tv_share_name)).setText(item.shareName);
        return convertView;
    }
}
