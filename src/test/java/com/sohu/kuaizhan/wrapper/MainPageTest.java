/*
 * Exercises MainActivity's page handling, with Pages making the web view callbacks that
 * Robolectric never makes. It covers the placeholder that hides once progress arrives, the loading
 * dialog and the error view with reload, pull to refresh and the page switching it off, entry by
 * an ad link, and the back and menu keys that either go back or ask to leave. Robolectric draws no
 * frames, so delays and animations are moved on by hand: the looper is idled, and the refresh
 * spinner's end listener is called directly.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.widget.SwipeRefresh;

import org.apache.cordova.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** J2, J6: the main page, its placeholder, loading dialog, net-error view, entry by link, back key, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {
    private static final String HOME = "http://site.example/";
    @Rule
    public final SiteServer site = new SiteServer();

    @Test
    public void homePageLoadsBehindThePlaceholderAndAPageErrorOffersReload() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity loads the home URL during setup, before any page callback is made.
        assertEquals(HOME, Pages.loaded(main));
        View placeHolder = main.findViewById(R.id.iv_place_holder);
        assertEquals(View.VISIBLE, placeHolder.getVisibility());

        WebView webView = Pages.webView(main);
        // Progress 50 plus a second of looper time hides the placeholder; the page does not have
        // to finish.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, placeHolder.getVisibility());

        main.loadUrl("http://site.example/a");
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "http://site.example/a", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; an error on the page's own URL closes the loading
        // dialog and shows the reload view.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "net", "http://site.example/a");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        View reload = main.findViewById(R.id.reload);
        assertTrue(reload.isShown());

        // Reload goes to the home URL, not to the failed /a.
        reload.performClick();
        assertEquals(HOME, Pages.loaded(main));
        assertFalse(reload.isShown());
    }

    /**
     * Sends a down at y 10, moves in 50-pixel steps up to 10 + distance, then an up there, all
     * with one timestamp. For a distance of 100 the moves fall at 10, 60 and 110; for 450 they run
     * up to 460.
     */
    private static void pullDown(View view, int distance) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 10 + distance; y += 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    /** Ends the spinner's animation, which a device does by drawing frames (Robolectric draws none). */
    private static void spinnerSettles(SwipeRefreshLayout swipe) throws Exception {
        // The listener is a private field of the support library class, so reflection is the only
        // way to reach it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        listener.setAccessible(true);
        ((Animation.AnimationListener) listener.get(swipe)).onAnimationEnd(null);
    }

    /** J6 */
    @Test
    public void pullDownReloadsThePageUntilThePageDisablesIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadUrl("http://site.example/a");
        Pages.show(main, "A");
        SwipeRefresh swipe = (SwipeRefresh) main.findViewById(R.id.swipe_refresh);
        Bridge page = new Bridge(main);
        // Kept to show, below, that the refresh made a new plugin instance.
        CordovaPlugin shown = page.plugin();

        // A pull of 100 pixels stays short of the refresh trigger; 450 goes past it.
        pullDown(swipe, 100);
        assertFalse(swipe.isRefreshing());
        pullDown(swipe, 450);
        assertTrue(swipe.isRefreshing());
        spinnerSettles(swipe);
        shadowOf(Looper.getMainLooper()).idle();
        // A new plugin at the same URL shows that the refresh reloaded the current page.
        assertNotSame(shown, page.plugin());
        assertEquals("http://site.example/a", Pages.loaded(main));
        Pages.show(main, "A");
        assertFalse(swipe.isRefreshing());

        // After the page's disable_refresh call, a pull of the same length no longer starts a
        // refresh.
        page.exec("disable_refresh", "{}");
        pullDown(swipe, 450);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void adLinkEntryLoadsTheLinkAndBackGoesHome() {
        Intent intent = new Intent().putExtra(Constants.EXTRA_AD_URL, "http://site.example/promo");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("http://site.example/promo", Pages.loaded(main));
        Pages.show(main, "Promo");

        // From a page entered by link, back loads home.
        main.onBackPressed();
        assertEquals(HOME, Pages.loaded(main));
    }

    @Test
    public void backOnHomeAsksToLeaveAndElsewhereGoesBack() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both pages are shown so each enters the web view's history; back from /a then returns
        // home.
        Pages.show(main, "Home");
        main.loadUrl("http://site.example/a");
        Pages.show(main, "A");

        main.onBackPressed();
        assertEquals(HOME, Pages.loaded(main));
        Pages.show(main, "Home");
        main.onBackPressed();
        assertEquals("离开示例站点", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Reset so that the latest dialog below is the one the menu key opens.
        ShadowAlertDialog.reset();
        main.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Confirming that dialog finishes the activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
