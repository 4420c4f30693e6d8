/*
 * Maps six action-bar commands from the web page onto the hosting activity's toolbar.
 * registerAction lists the action names this observer answers, and onAction matches the name. Each
 * branch posts a runnable to the main handler, so the JSON is parsed and the toolbar changed on
 * that thread after onAction has returned. Any parse or lookup error inside a runnable is caught
 * and dropped, so the page gets no error reply. Only the menu, more, back and unread branches pass
 * the callback on.
 */
package org.apache.cordova.plugins.sdk.observer;

import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActionBarObserver extends PluginObserver {

    @Override
    public void registerAction() {
        // These strings must match the names tested in onAction exactly; an action listed here but
        // not tested there is silently ignored.
        mActionSet.add("set_actionbar_title");
        mActionSet.add("set_actionbar_menu");
        mActionSet.add("set_actionbar_color");
        mActionSet.add("set_actionbar_more_click");
        mActionSet.add("set_actionbar_back_click");
        mActionSet.add("set_actionbar_unread");
    }

    @Override
    public void onAction(final String action, final String rawArgs,
                         final CallbackContext callbackContext, String token) {
        if ("set_actionbar_title".equals(action)) {
            // Posting defers the work, so the title is not yet set when onAction returns.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Malformed JSON or a missing "title" key throws here and is swallowed.
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        String title = jsonObject.getString("title");
                        mActivity.setActionBarTitle(title);
                    } catch (Exception e) {
                    }
                }
            });
        } else if ("set_actionbar_menu".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // Expects {"menuArray":[{"id":...,"name":...}, ...]}; one entry without id
                        // or name throws and drops the whole menu, because setWebPopMenu comes
                        // after the loop.
                        JSONArray jsonArray = json.getJSONArray("menuArray");
                        List<KZPopMenuItem> leftDrawerMenu = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            KZPopMenuItem menuItem = new KZPopMenuItem();
                            menuItem.id = id;
                            menuItem.name = name;
                            leftDrawerMenu.add(menuItem);
                        }
                        // The callback goes to the toolbar together with the list, so any reply to
                        // the page comes from there and not from this class.
                        mActivity.getToolBar().setWebPopMenu(leftDrawerMenu, callbackContext);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_actionbar_color")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // The color string is passed on as given, with no format check here.
                        mActivity.getToolBar().setToolbarColor(json.getString("color"));
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_actionbar_more_click")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // getBoolean also accepts the strings "true" and "false"; any other value
                        // throws and is swallowed.
                        mActivity.getToolBar().setMore(json.getBoolean("set"), callbackContext);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_actionbar_back_click")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        mActivity.getToolBar().setBackClick(new JSONObject(rawArgs).getBoolean("set"), callbackContext);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_actionbar_unread")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // This branch reads the key "unread", not "set" as the two branches before
                        // it do.
                        mActivity.getToolBar().setNewMsg(json.getBoolean("unread"), callbackContext);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
