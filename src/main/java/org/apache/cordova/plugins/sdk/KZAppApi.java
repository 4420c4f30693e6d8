/*
 * Declares the host-page actions that plugin code can invoke, from login and sharing to exiting
 * and navigation setup.
 */
package org.apache.cordova.plugins.sdk;

import org.apache.cordova.CallbackContext;

/**
 * 宿主页面提供给插件(JS)调用的接口.
 */
public interface KZAppApi {
    @Deprecated
    void setActionBarTitle(String title);

    void wxLogin(String appID, String state);

    void logout(String state);

    void share(String title, String desc, String logo, String targetUrl, boolean singleSingle);

    void exit();

    void reset();

    void disableRefresh();

    /**
     * Takes the page's callback so the result can be sent back.
     */
    void setCommNav(String title, int type, CallbackContext callbackContext);
}
