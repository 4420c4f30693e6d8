/*
 * User profile data: a nickname and an avatar with its midUrl link.
 */
package com.sohu.kuaizhan.wrapper.navi.module;

public class UserData {
    public Avatar avatar;
    public String nickName;

    public static class Avatar {
        public String midUrl;
    }
}
