/*
 * Asks for external-storage write permission on create and, only once the base class reports it
 * granted, builds a statistics helper and signals application creation to it; a rejection leaves
 * the helper unset and does nothing.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.sohu.kuaizhan.wrapper.statistics.StatisticsHelper;

/**
 * 需要统计的Activity都应该继承此.
 */
public class BaseStatisticActivity extends BasePermissionActivity {
    private StatisticsHelper mStatisticsHelper;
    /**
     * Request code handed to the permission request and passed back to both callbacks, neither of
     * which checks it.
     */
    private static final int REQUEST_WRITE_STORAGE = 100;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestPermissions(REQUEST_WRITE_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        mStatisticsHelper = new StatisticsHelper();
        mStatisticsHelper.onApplicationCreate();
    }

    @Override
    protected void onPermissionRejected(int requestCode) {

    }
}
