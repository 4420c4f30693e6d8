/*
 * Drives LaunchActivity through its three exits: a splash ad whose time window covers now, the
 * guide pager on a first run, and a direct jump to MainActivity when preferences record an earlier
 * run of the same version code. Time moves by idling the main looper for two seconds, which lets
 * the splash delay run without real waiting. Each test reads the next started activity from the
 * shadow to see where the flow went.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.sohu.kuaizhan.wrapper.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.fragment.GuideFragment;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** J1: splash, splash ad, guide pages, then the main page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchFlowTest {
    @Rule
    public final SiteServer site = new SiteServer();

    @Test
    public void adInItsWindowShowsAndItsClickOpensTheLinkInMain() throws Exception {
        long now = System.currentTimeMillis();
        // start_time and end_time lie a minute on either side of now, so the ad is inside its
        // window; its image URL ends in /ad.png, which the server answers with a PNG.
        site.json("/app/config/ad/", "{\"start_time\":" + (now - 60000) + ",\"end_time\":" + (now + 60000)
                + ",\"ad_url\":\"http://img.site.example/ad.png\",\"ad_link\":\"http://site.example/promo\",\"ad_type\":2}")
                .png("/ad.png");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Object splash = launch.getSupportFragmentManager().findFragmentById(R.id.root);
        // The splash fragment keeps the decoded ad image in a private field; once that field is
        // set, the image download has finished and time can be moved on.
        java.lang.reflect.Field bitmap = splash.getClass().getDeclaredField("mAdsBitmap");
        bitmap.setAccessible(true);
        SiteServer.waitFor(() -> bitmap.get(splash) != null);
        // Two seconds of looper time let the splash step on to the ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // With ad_type 2, the second skip button shows and the first stays gone.
        assertEquals(View.VISIBLE, launch.findViewById(R.id.ib_skip_2).getVisibility());
        assertEquals(View.GONE, launch.findViewById(R.id.ib_skip_1).getVisibility());
        launch.findViewById(R.id.splash_and_ads).performClick();
        Intent main = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The ad link reaches MainActivity as an extra; MainPageTest's ad entry case checks that
        // the link is loaded.
        assertEquals("http://site.example/promo", main.getStringExtra(Constants.EXTRA_AD_URL));
        assertTrue(launch.isFinishing());
    }

    @Test
    public void firstRunShowsGuideAndItsLastPageGoesToMain() {
        ActivityController<LaunchActivity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        // No preferences are set, so this counts as a first run, and after the splash delay the
        // root fragment is the guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LaunchActivity launch = controller.get();
        assertTrue(launch.getSupportFragmentManager().findFragmentById(R.id.root) instanceof GuideFragment);

        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) launch.findViewById(R.id.vp_guide);
        // Item 2 is the third guide page; passing false skips the paging animation, and idling
        // lays the page out before its last child is clicked.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.getChildAt(pager.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sameVersionSkipsGuide() {
        // first_in set to false, with pre_version equal to the current version code, marks an
        // earlier run of this same version, so the guide is skipped.
        SharedPreferencesUtils.putBoolean(RuntimeEnvironment.getApplication(), "first_in", false);
        SharedPreferencesUtils.putInt(RuntimeEnvironment.getApplication(), "pre_version",
                KZApplication.getInstance().getVersionCode());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launch.isFinishing());
    }
}
