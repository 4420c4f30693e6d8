/*
 * String ids that menu items carry; PopupMenuBuilder compares each tapped item's id against these
 * with equals to choose the listener callback.
 */
package com.sohu.kuaizhan.wrapper.navi.popup;

public class PopupMenuConstants {
    /**
     * 返回站点
     */
    public static String ID_MENU_GO_HOME = "menu_go_home";

    /**
     * 刷新
     */
    public static String ID_MENU_REFRESH = "menu_refresh";

    /**
     * 分享
     */
    public static String ID_MENU_SHARE = "menu_share";

    /**
     * 设置
     */
    public static String ID_MENU_SETTING = "menu_setting";

    /**
     * 个人中心
     */
    public static String ID_MENU_PERSONAL_CENTER = "menu_personal_center";
}
