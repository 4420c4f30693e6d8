/*
 * Wraps the list of items shown in one popup menu.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

import java.util.List;

public class KZPopMenu {
    public List<KZPopMenuItem> menus;
}
