/*
 * Base adapter for a reorderable grid. It keeps its own copy of the items, reports a fixed column
 * count and lets every position be reordered. Subclasses must supply getView.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter implements DynamicGridAdapterInterface {
    private final Context mContext;
    private final List<Object> mItems = new ArrayList<>();
    private final int mColumnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        mContext = context;
        // Copied into an owned list, so reordering never changes the caller's list.
        mItems.addAll(items);
        mColumnCount = columnCount;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void reorderItems(int originalPosition, int newPosition) {
        // Swaps the two positions instead of shifting the items between them; moving 0 to 3 in
        // [A,B,C,D] gives [D,B,C,A].
        Collections.swap(mItems, originalPosition, newPosition);
        notifyDataSetChanged();
    }

    @Override
    public boolean canReorder(int position) {
        return true;
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }
}
