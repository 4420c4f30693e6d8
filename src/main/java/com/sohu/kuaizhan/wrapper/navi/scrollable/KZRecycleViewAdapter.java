/*
 * Shows a list of MenuItem objects as text rows in a RecyclerView. Each row is colored by its
 * selected flag, and taps are reported through an OnItemClickListener. onCreateViewHolder inflates
 * a row and wraps it in a Holder. The Holder's click handler reads the adapter's listener field at
 * tap time, so setOnItemClickListener works whether it is called before or after rows exist.
 * onBindViewHolder only sets text and color and never changes selection, so callers must update
 * the selected flags and notify the adapter themselves.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

import java.util.List;

public class KZRecycleViewAdapter extends RecyclerView.Adapter<KZRecycleViewAdapter.Holder> {

    private Context mContext;
    private List<MenuItem> mMenuItemList;
    private OnItemClickListener mItemClickListener;

    private int mNormalColor;
    private int mTextColor;

    public KZRecycleViewAdapter(Context context, List<MenuItem> menuItemList, int textColor) {
        mContext = context;
        mMenuItemList = menuItemList;
        // Unselected rows use this fixed resource gray, and selected rows use the caller's
        // textColor.
        mNormalColor = context.getResources().getColor(R.color.color_666);
        mTextColor = textColor;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.recycleritem_menu_navi, null);
        // The parent handed to onCreateViewHolder is the RecyclerView itself, and the Holder
        // passes it to the listener as the click source.
        return new Holder((RecyclerView) parent, view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MenuItem menuItem = mMenuItemList.get(position);
        if (menuItem.selected) {
            holder.textView.setTextColor(mTextColor);
        } else {
            holder.textView.setTextColor(mNormalColor);
        }
        // A null or empty title becomes an empty string, so a recycled row never keeps the title
        // of its previous item.
        holder.textView.setText(TextUtils.isEmpty(menuItem.title) ? "" : menuItem.title);
    }

    @Override
    public int getItemCount() {
        return mMenuItemList.size();
    }

    class Holder extends RecyclerView.ViewHolder {

        public TextView textView;

        public Holder(final RecyclerView recyclerView, View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The position is read at click time, so it follows later inserts or
                        // removals. It can be RecyclerView.NO_POSITION while the item is being
                        // removed.
                        mItemClickListener.onItemClick(recyclerView, getAdapterPosition());
                    }
                }
            });
            textView = (TextView) itemView.findViewById(R.id.tv_menu);

        }
    }
}
