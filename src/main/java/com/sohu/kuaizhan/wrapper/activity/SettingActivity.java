/*
 * Settings screen showing the app name and version, an update entry, the cache size with a clear
 * action, and a push on/off switch. onCreate builds the views, then fires a version request and a
 * background cache-size read; the update row becomes clickable only when the server reports a
 * newer version, which also stores its APK URL for the download dialog. Clearing cache runs on a
 * worker thread and re-reads the size, and the push switch both persists its state under "push"
 * and pauses or resumes the push SDK.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.Version;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;
import com.sohu.kuaizhan.wrapper.utils.CacheUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.sohu.kuaizhan.wrapper.utils.VersionUtils;
import com.sohu.kzpush.api.KzPush;

import retrofit2.Call;

/**
 * 设置页
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View mUpdateLayout;
    private TextView mUpdateTextView;
    private TextView mSettingTextView;
    private String mCacheSize;
    /**
     * mIsClearing and mEmptyCache are written by worker threads and read on the UI thread in
     * onClick.
     */
    private boolean mIsClearing = false;
    private boolean mEmptyCache = false;
    /**
     * Set only when an update is found; it stays null until then, and the update row has no click
     * listener before that point.
     */
    private String mInstallUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initView();
        requestVersionInfo();
        getCacheSize();
    }

    private void initView() {
        View topBar = findViewById(R.id.top_bar);
        topBar.setVisibility(View.VISIBLE);
        topBar.setBackgroundColor(KZApplication.getInstance().mThemeColor);

        // The left top-bar text acts as the back control: onClick finishes the screen on its id.
        TextView leftTextView = (TextView) topBar.findViewById(R.id.tv_left_drawer);
        leftTextView.setVisibility(View.VISIBLE);
        leftTextView.setText("\ue66f");
        leftTextView.setTextColor(KZApplication.getInstance().mTextColor);
        leftTextView.setOnClickListener(this);

        TextView nameTextView = (TextView) topBar.findViewById(R.id.tv_name);
        nameTextView.setVisibility(View.VISIBLE);
        nameTextView.setText(getString(R.string.settings));
        nameTextView.setTextColor(KZApplication.getInstance().mTextColor);

        TextView appNameTextView = (TextView) findViewById(R.id.tv_app_name);
        String appInfo = KZApplication.getInstance().getAppname() + " " + KZApplication.getInstance().getVersionName();
        appNameTextView.setText(appInfo);

        mUpdateLayout = findViewById(R.id.layout_update);
        mUpdateTextView = (TextView) findViewById(R.id.tv_new_version);

        View clearCacheLayout = findViewById(R.id.layout_clear_cache);
        clearCacheLayout.setOnClickListener(this);
        mSettingTextView = (TextView) findViewById(R.id.tv_cache);

        SwitchCompat pushSwitch = (SwitchCompat) findViewById(R.id.sw_push);
        // Defaults to on when nothing is stored; the checked state is set before the listener is
        // attached, so the initial value does not trigger a pause or resume.
        pushSwitch.setChecked(SharedPreferencesUtils.getBoolean(this, "push", true));
        pushSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * 获取版本信息
     */
    private void requestVersionInfo(){
        // A Version holding only the installed version code, used as the left side of needUpdate
        // against the server's data.
        final Version installedVersion = new Version();
        installedVersion.versioncode = KZApplication.getInstance().getVersionCode();

        Call<Version> versionCall = FSApi.getHttpClient()
                .getService(ApplicationService.class)
                .checkVersion(KZApplication.getInstance().getSiteId());

        versionCall.enqueue(new ResultCallback<Version>() {
            @Override
            public void onSuccess(final Version data) {
                // When no update is needed nothing changes, so the row keeps no click listener.
                if (installedVersion.needUpdate(data)){
                    mUpdateTextView.setVisibility(View.VISIBLE);
                    mUpdateTextView.setText(getString(R.string.new_version, data.versionName));
                    mInstallUrl = data.apkUrl;
                    mUpdateLayout.setOnClickListener(SettingActivity.this);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_update:
                // Only the confirm button gets a listener; it starts the download from mInstallUrl
                // using the application context.
                DialogUtils.showDoubleButtonDialog(this, null, "发现新版本", "立即下载", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                VersionUtils.startDownload(getApplicationContext(), mInstallUrl);
                            }
                        }, null
                );
                break;
            case R.id.layout_clear_cache:
                // mEmptyCache reflects the last finished size read; a click before the first read
                // completes sees its initial false.
                if (mEmptyCache) {
                    ToastUtils.showMessage(this, "缓存已经为空！");
                    break;
                }
                // The flag ignores taps while a clear runs. Cleaning, re-reading the size (on yet
                // another thread) and resetting the flag all happen off the UI thread; only the
                // toast is posted back.
                if (!mIsClearing) {
                    mIsClearing = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            CacheUtils.cleanApplicationCache(getApplicationContext());
                            getCacheSize();
                            mIsClearing = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showMessage(SettingActivity.this, "清理完成");
                                }
                            });
                        }
                    }).start();
                }
                break;
            case R.id.tv_left_drawer:
                finish();
                break;
            default:break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The stored value is the one read as the switch default the next time this screen opens.
        SharedPreferencesUtils.putBoolean(this, "push", isChecked);
        openOrClosePush(isChecked);
    }

    private void openOrClosePush(boolean isChecked) {
        if (isChecked) {
            //开启推送
            KzPush.resumePush();
        } else {
            //关闭推送
            KzPush.pausePush();
        }
    }

    /**
     * Reads the cache size off the UI thread, sets the empty flag only when the formatted size
     * equals exactly "0KB", then posts the text to the UI thread. E.g. "0KB" makes a clear tap
     * show the empty toast, while any other string lets clearing start.
     */
    private void getCacheSize() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCacheSize = CacheUtils.getCacheSize(SettingActivity.this);

                if(mCacheSize.equals("0KB")) {
                    mEmptyCache = true;
                } else {
                    mEmptyCache = false;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSettingTextView.setText(mCacheSize);
                    }
                });
            }
        }).start();
    }
}
