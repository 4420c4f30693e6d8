/*
 * Base class for handlers that answer named actions sent from the page's JavaScript. init stores
 * the hosting activity, main-thread handler and request listener, creates an empty action set and
 * then calls registerAction so the subclass can fill it; callers can then use hasAction to find
 * the observer that should receive onAction. Activities are launched through the listener, and
 * their results come back through onActivityResult. destroy nulls all four fields, so hasAction
 * and startActivityForResult throw if called after it.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.content.Intent;
import android.os.Handler;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;

import java.util.HashSet;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.util.RequestUtil;

public abstract class PluginObserver {
    protected HashSet<String> mActionSet;
    protected KZWebActivity mActivity;
    protected Handler mMainHandler;
    private RequestListener mListener;

    public interface RequestListener {
        void startActivityForResult(Intent intent, int requestCode);
    }

    public void init(KZWebActivity activity, Handler mainHandler, RequestListener listener) {
        mActivity = activity;
        mMainHandler = mainHandler;
        mListener = listener;
        // The set has to exist before registerAction runs, because subclasses add to it there.
        mActionSet = new HashSet<>();
        registerAction();

    }

    protected void startActivityForResult(final Intent intent, final int requestCode) {
        mListener.startActivityForResult(intent, requestCode);
    }

    /**
     * 在各自Observer中调用 mActionSet.add()注册Action
     */
    public abstract void registerAction();

    /**
     * * @param action   客户端约定的action
     *       *  @param data 由JS传来的参数，json串
     *       * @param callbackContext 操作callbackcontext返回结果，JS回调className 对应JS文件路径+文件名，
     *       *                                             service对应接口名，action为调用接口时所传的第一个参数
     *       *@param callbackId 操作callbackcontext时需要使用
     */
    public abstract void onAction(String action, String data, CallbackContext callbackContext, String callbackId);


    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //由子类实现
    }

    public boolean hasAction(String action) {
        return mActionSet.contains(action);
    }

    public void destroy() {
        mMainHandler = null;
        mActionSet = null;
        mActivity = null;
        mListener = null;
    }

    /**
     * Codes come from one static counter shared by every observer, so two observers don't get the
     * same code until the counter is cleared.
     */
    protected int getRequestCode() {
        return RequestUtil.getRequestCode();
    }
}
