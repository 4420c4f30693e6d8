/*
 * Plain data for one popup entry; KZPopMenusAdapter draws an iconRes of 0 with no icon.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

/**
 * 弹出菜单项.
 */
public class KZPopMenuItem {
    public String id;
    public String name;
    public int iconRes;
}
