/*
 * Callback that receives the index of the item picked in a top menu grid or list.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable;

public interface OnSelectListener {
    public void onSelected(int position);
}
