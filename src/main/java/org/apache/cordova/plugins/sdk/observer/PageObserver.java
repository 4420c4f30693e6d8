/*
 * Handles page-level commands from the web page: a drawer menu, WeChat login, logout, sharing,
 * exit, picking a picture, disabling refresh and common navigation. Most branches parse their
 * arguments inside a runnable posted to the main handler. comm_nav instead parses on the calling
 * thread and posts only the activity call. choose_pic stores the caller's callback and starts a
 * gallery pick; onActivityResult compresses and uploads the chosen image and answers with a JSON
 * array holding the uploaded location. set_page_type and app_jump are accepted but have no effect.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.navi.module.KZPopMenuItem;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.task.KZUploadTask;
import org.apache.cordova.plugins.sdk.util.UploadUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages Observer
 *
 */
public class PageObserver extends PluginObserver {

    /**
     * Request code of the gallery pick, matched in onActivityResult.
     */
    private final int REQUEST_CHOOSE_PHOTO = getRequestCode();

    /**
     * Callback of the pending choose_pic call, answered when the gallery result arrives.
     */
    private CallbackContext mCallback;

    @Override
    public void registerAction() {
        mActionSet.add("set_left_drawer_menu");
        mActionSet.add("set_page_type");
        mActionSet.add("weixin_login");
        mActionSet.add("logout");
        mActionSet.add("share");
        mActionSet.add("exit");
        mActionSet.add("choose_pic");
        mActionSet.add("disable_refresh");
        mActionSet.add("app_jump");
        mActionSet.add("comm_nav");
    }

    @Override
    public void onAction(final String action, final String rawArgs,
                         final CallbackContext callbackContext, String token) {
        if ("set_left_drawer_menu".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        JSONArray jsonArray = json.getJSONArray("menuArray");
                        // Same menu format as set_actionbar_menu in ActionBarObserver, but the
                        // list goes to the left drawer; one bad entry drops the whole menu.
                        List<KZPopMenuItem> leftDrawerMenu = new ArrayList<KZPopMenuItem>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String id = jsonObject.getString("id");
                            String name = jsonObject.getString("name");
                            KZPopMenuItem menuItem = new KZPopMenuItem();
                            menuItem.id = id;
                            menuItem.name = name;
                            leftDrawerMenu.add(menuItem);
                        }
                        mActivity.getToolBar().setLeftDrawerMenu(leftDrawerMenu, callbackContext);
                    } catch (Exception e) {
                    }
                }
            });
        } else if (action.equals("set_page_type")) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        else if(action.equals("weixin_login"))
        {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        String wxAppId = json.getString("appid");
                        LogUtils.d(wxAppId);
                        // The redirect is URL-decoded as UTF-8 before use, while logout below
                        // passes its redirect on undecoded.
                        String url= URLDecoder.decode(json.getString("redirect"), "utf-8");
                        mActivity.wxLogin(wxAppId,url);
                    } catch (Exception e) {
                    }

                }
            });
        }else if(action.equals("logout")){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        String url= json.getString("redirect");
                        mActivity.logout(url);
                    } catch (Exception e) {
                    }

                }
            });

        }else if(action.equals("share"))
        {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        String title= json.getString("title");
                        String content=json.getString("content");
                        String link=json.getString("link");
                        String logo=json.getString("logo");
                        boolean customize=json.getBoolean("trigger");
                        // logo is passed before link here, the reverse of the order the keys are
                        // read in.
                        mActivity.share(title,content,logo,link,customize);
                    } catch (Exception e) {
                        // Any missing key, wrong type or malformed JSON falls back to the
                        // argument-less share().
                        mActivity.share();
                    }

                }
            });

        }else if("exit".equals(action)){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.exit();
                }
            });
        }else if("choose_pic".equals(action))
        {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A second choose_pic before the result arrives replaces this callback.
                    mCallback = callbackContext;
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.setType("image/*");
                    startActivityForResult(galleryIntent,REQUEST_CHOOSE_PHOTO);
                }
            });
        }else if("disable_refresh".equals(action)){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mActivity.disableRefresh();
                }
            });
        }else if("app_jump".equals(action)){

        }else if("comm_nav".equals(action)){
            try {
                // Parsed on the calling thread, and the values are captured as finals for the
                // runnable; a parse failure means no call and no reply.
                JSONObject json = new JSONObject(rawArgs);
                final String title = json.getString("pageTitle");
                final int pageType = json.getInt("pageType");
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.setCommNav(title, pageType, callbackContext);
                    }
                });

            }catch (Exception ignored){}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_CHOOSE_PHOTO){
            final CallbackContext chooseCallback = mCallback;
            // Cleared before the result check, so a cancelled pick drops the callback unanswered.
            mCallback = null;
            // 拿到图片路径
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                String imagePath = PathUtils.getPath(mActivity, uri);
                KZUploadTask.Callback cb = new KZUploadTask.Callback() {
                    @Override
                    public void onSuccess(String location) {
                        // The null check covers a result that arrives with no pending choose_pic.
                        if(chooseCallback != null){
                            List<String> list = new ArrayList<String>(1);
                            list.add(location);
                            Gson gson = new Gson();
                            // Gson writes the single-element list as a JSON array; for example a
                            // location of a.jpg becomes ["a.jpg"].
                            String urlPath = gson.toJson(list);
                            chooseCallback.success(urlPath);
                        }
                    }

                    @Override
                    public void onFailure() {
                        // On failure only a toast is shown; the page's callback is not answered.
                        ToastUtils.showMessage(mActivity,"图片上传失败!");
                    }
                };
                UploadUtils.doUpload(mActivity,cb,imagePath,KZUploadTask.CompressAndUploadPicTask.class);
            }
        }
    }
}
