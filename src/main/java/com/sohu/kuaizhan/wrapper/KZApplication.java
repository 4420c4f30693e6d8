/*
 * Keeps a process-wide handle to the running Application and exposes site settings read from
 * string resources, a saved access token and package version data. getInstance returns null until
 * onCreate has run; onCreate records the screen width, loads the icon typeface from assets and
 * starts fetching loading info. The public m-fields are mutable UI state that other screens read
 * and write directly.
 */
package com.sohu.kuaizhan.wrapper;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

/**
 * 应用入口, 保存站点配置(来自资源)和界面共享状态.
 */
public class KZApplication extends Application {
    /**
     * Set in onCreate; null before the Application has been created.
     */
    private static KZApplication sInstance;

    public int mThemeColor;
    public int mTextColor;
    public String mSiteLogoUrl;
    public String mCookie;
    public int mScreenWidth;
    public Typeface mIconTypeFace;
    public boolean mInCommunity;

    public static KZApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mIconTypeFace = Typeface.createFromAsset(getAssets(), "icon.ttf");
        LoadingUtils.fetchLoadingInfo();
    }

    public String getHomePage(boolean https) {
        return getString(R.string.home_page);
    }

    public String getSiteId() {
        return getString(R.string.site_id);
    }

    public long getPushId() {
        // Throws NumberFormatException if the push_id resource is not a plain decimal number.
        return Long.parseLong(getString(R.string.push_id));
    }

    public String getPushKey() {
        return getString(R.string.push_key);
    }

    public String getRequestToken() {
        return getString(R.string.request_token);
    }

    public String getAccontRequestToken() {
        // Unlike the other getters this reads saved preferences, returning null when no
        // access_token has been stored.
        return SharedPreferencesUtils.getString(this, "access_token", null);
    }

    public String getAppname() {
        return getString(R.string.app_name);
    }

    public String getJsVersion() {
        return getString(R.string.js_version);
    }

    public String getVersionName() {
        return getPackageInfo().versionName;
    }

    public int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup targets the app's own package, so failure is rethrown unchecked as an
            // illegal state.
            throw new IllegalStateException(e);
        }
    }
}
