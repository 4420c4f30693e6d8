package com.sohu.kuaizhan.wrapper.navi.module;

/**
 * 导航菜单项: 标题, 图标字体的字符, 链接.
 */
public class MenuItem {
    public String title;
    public String icon;
    public String jumpUrl;
    public boolean selected;
}
