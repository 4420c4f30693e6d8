package com.sohu.kuaizhan.wrapper.engine;

/**
 * 页面加载进度 (0-100).
 */
public interface ProgressChangedListener {
    void onProgressChanged(int progress);
}
