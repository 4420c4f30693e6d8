/*
 * Single-method callback interface for reporting page loading progress.
 */
package org.apache.cordova;

/**
 * 页面加载进度 (0-100).
 */
public interface ProgressChangedListener {
    void onProgressChanged(int progress);
}
