package com.sohu.kuaizhan.wrapper.statistics;

/**
 * callback on application life cycle
 */
public interface AppLifeCycleCallback {
    void onApplicationCreate();
}
