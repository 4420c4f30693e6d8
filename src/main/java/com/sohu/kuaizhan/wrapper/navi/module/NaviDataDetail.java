/*
 * Navigation layout settings. The naviType code picks the style, the menu list starts empty, alpha
 * defaults to full opacity, and flags control icon, logo, title and login display.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

import java.util.ArrayList;
import java.util.List;

public class NaviDataDetail {
    /** 0 旧工具栏, 1 左抽屉, 2 右抽屉, 3 无顶栏右抽屉, 4 底部导航, 5 顶部菜单条, 6 下拉列表 */
    public int naviType;
    public List<MenuItem> menuItemList = new ArrayList<>();
    public float alpha = 1f;
    public boolean shouldShowIcon;
    public boolean shouldShowLogo;
    public boolean shouldShowTitle;
    public boolean shouldShowLogin;
    public String headerAlign;

    public int getNaviType() {
        return naviType;
    }
}
