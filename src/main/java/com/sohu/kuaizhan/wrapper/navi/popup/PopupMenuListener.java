/*
 * Callbacks invoked when a popup menu item with a matching id is tapped.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

public interface PopupMenuListener {
    public void onGoHome();
    public void onShare();
    public void onSetting();
    public void onPersonCenter();
    public void onRefresh();
}
