/*
 * Runs the startup sequence: a splash/ad fragment first, then either a guide fragment or a direct
 * jump to the main screen, each fragment replacing the previous one in the root container.
 * Fragment callbacks drive each step, and a visibility flag set in onResume and cleared in onPause
 * decides whether the guide is shown and whether first-run state is saved.
 */
package com.sohu.kuaizhan.wrapper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.fragment.SplashAndAdsFragment;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

public class LaunchActivity extends BaseActivity implements SplashAndAdsFragment.OnSplashListener, GuideFragment.OnGuideListener {
    boolean mIsVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launch);
        startLaunch();
    }

    @Override
    protected void onResume() {
        mIsVisible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        mIsVisible = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 开始应用启动流程
     */
    private void startLaunch() {
        doShowPage(new Page<>(SplashAndAdsFragment.newInstance()));
    }

    @Override
    public void onSplashAndAdsStart() {
        // do nothing
    }

    @Override
    public void onSplashAndAdsEnd() {
        if (shouldShowGuidePage()) {
            doShowPage(new Page<>(GuideFragment.newInstance()));
        } else {
            jumpToMain();
        }
    }

    @Override
    public void onGuideStart() {
        // do nothing
    }

    @Override
    public void onGuideEnd() {
        jumpToMain();
    }

    /**
     * 跳转到主页
     */
    private void jumpToMain() {
        goActivityAndFinish(MainActivity.class);
    }

    /**
     * 显示启动页
     */
    private void doShowPage(Page<?> page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.root, page.page).commit();
    }

    /**
     * 是否显示引导页
     */
    private boolean shouldShowGuidePage() {
        boolean firstIn = SharedPreferencesUtils.getBoolean(this, "first_in", true);
        int preVersionCode = SharedPreferencesUtils.getInt(this, "pre_version", -1);

        // Guide is wanted unless all three hold: not first run, a stored version exists, and it
        // equals the running version code. E.g. stored 5 and running 6 gives true; stored 6,
        // running 6 and not first run gives false.
        boolean result = !(!firstIn && preVersionCode >= 0 && preVersionCode == KZApplication.getInstance().getVersionCode());

        // First-run and version are recorded only while visible, so a splash that ends in the
        // background neither shows the guide nor marks it as seen.
        if (mIsVisible) {
            SharedPreferencesUtils.putBoolean(LaunchActivity.this, "first_in", false);
            SharedPreferencesUtils.putInt(LaunchActivity.this, "pre_version", KZApplication.getInstance().getVersionCode());
        }

        if (!result || !mIsVisible) {
            return false;
        }

        return true;
    }

    /**
     * Holder that only wraps a fragment so doShowPage can place it.
     */
    private static class Page<T extends Fragment> {
        public Page(T p) {
            page = p;
        }

        T page;
    }
}
