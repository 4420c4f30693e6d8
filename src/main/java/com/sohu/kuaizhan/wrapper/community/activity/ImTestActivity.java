/*
 * Declares an activity that overrides only the two-argument onCreate, which passes both bundles to
 * the superclass and sets no content view.
 */
package com.sohu.kuaizhan.wrapper.community.activity;

import android.os.Bundle;
import android.os.PersistableBundle;

import com.sohu.kuaizhan.wrapper.activity.BaseActivity;

/**
 * 即时通信测试
 */
public class ImTestActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);

    }
}
