/*
 * Callback for a tap on a RecyclerView row, given the RecyclerView and the row's adapter position.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

import android.support.v7.widget.RecyclerView;

public interface OnItemClickListener {
    public void onItemClick(RecyclerView parent, int position);
}
