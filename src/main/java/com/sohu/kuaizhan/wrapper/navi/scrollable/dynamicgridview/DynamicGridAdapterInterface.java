/*
 * Declares reordering, per-position reorder permission and column count for a grid adapter.
 */
package com.sohu.kuaizhan.wrapper.navi.scrollable.dynamicgridview;

public interface DynamicGridAdapterInterface {
    void reorderItems(int originalPosition, int newPostion);

    boolean canReorder(int position);

    int getColumnCount();
}
