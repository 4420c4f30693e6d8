/*
 * Shared contract letting the bar refresh slot and pop-up views alike.
 */
package com.sohu.kuaizhan.wrapper.navi.bottombar;

import com.sohu.kuaizhan.wrapper.navi.module.MenuItem;

public interface SelectableView {

    void bindData(MenuItem item, boolean shouldShowIcon);

    void notifyDataChanged();

}
