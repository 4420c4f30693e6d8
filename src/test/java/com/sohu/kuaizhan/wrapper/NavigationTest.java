/*
 * Checks the navigation that MainActivity builds from the site info response, across the styles
 * chosen by naviType: a bottom bar with a more popup, left and right drawers, a floating button, a
 * menu strip with a full grid, and a list menu. navi builds that response, and other test classes
 * reuse it; start serves it and waits until the activity has requested it and had time to apply
 * it. Further cases cover the more menu's personal center and settings entries, the drawer's
 * logged-in user header, and the old toolbar when the request fails.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3, J5: the navigation the server configures, its menus, the second-level bar, the "more" popup and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
    @Rule
    public final SiteServer site = new SiteServer();

    static String navi(int style, int items) {
        StringBuilder menu = new StringBuilder();
        for (int i = 0; i < items; i++) {
            menu.append(i == 0 ? "" : ",").append("{\"title\":\"M").append(i).append("\",\"icon\":\"\\ue60").append(i)
                    .append("\",\"jumpUrl\":\"http://site.example/m").append(i).append("\"}");
        }
        return "{\"ret\":0,\"data\":{\"siteUrl\":\"http://site.example/\",\"siteName\":\"Demo\",\"logoUrl\":\"http://img.site.example/logo.png\",\"fontUrl\":\"http://img.site.example/icon.ttf\","
                + "\"theme\":{\"themeColor\":\"#336699\",\"textNormalColor\":\"#ffffff\"},\"navaDataDetail\":{\"naviType\":"
                + style + ",\"alpha\":1,\"shouldShowIcon\":true,\"shouldShowTitle\":true,\"shouldShowLogin\":true,"
                + "\"headerAlign\":\"center\",\"menuItemList\":[" + menu + "]}}}";
    }

    MainActivity start(int style, int items) throws Exception {
        return start(navi(style, items));
    }

    MainActivity start(String navi) throws Exception {
        // Registered before the activity is built, so the first request it makes gets this
        // response.
        site.json("/site/ajax-site-public-info", navi);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteServer.waitFor(() -> !site.received("ajax-site-public-info").isEmpty());
        // The request has only been received at this point; the sleep gives the response time to
        // be parsed and applied before the caller reads any views.
        Thread.sleep(200);
        SiteServer.waitFor(() -> true);
        return main;
    }

    /** Lets the drawer's slide run (Robolectric draws no frames, which is what moves it on a device). */
    public static void waitOpen(DrawerLayout drawer, int gravity) throws Exception {
        // computeScroll steps the drawer's slide on each poll, because nothing else moves it here.
        SiteServer.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity);
        });
    }

    @Test
    public void bottomBarWithMorePopupLoadsMenusAndOtherPagesGetTheSecondBar() throws Exception {
        // the last menu item has no link: the bar skips it, and no page may stumble on it; the theme's
        // text colour is missing: the default one is taken
        MainActivity main = start(navi(4, 7).replace("http://site.example/m6", "").replace(",\"textNormalColor\":\"#ffffff\"", ""));
        ViewGroup cells = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_frame)).getChildAt(0)).getChildAt(0);
        // Of the seven items, the one with no link is skipped; the bar shows five cells, and cell
        // 4 opens the popup that holds further menus, where index 2 leads to m5.
        assertEquals(5, cells.getChildCount());
        assertTrue(main.findViewById(R.id.top_bar).isShown());
        assertEquals("Demo", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        // The text colour expected when the theme gives no textNormalColor.
        assertEquals(0xfffafafa, ((TextView) main.findViewById(R.id.tv_name)).getCurrentTextColor());

        cells.getChildAt(1).performClick();
        assertEquals("http://site.example/m1", Pages.loaded(main));

        cells.getChildAt(4).performClick();
        PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(more.isShowing());
        ViewGroup popupItems = (ViewGroup) ((ViewGroup) ((ViewGroup) more.getContentView()).getChildAt(0)).getChildAt(0);
        popupItems.getChildAt(2).performClick();
        assertEquals("http://site.example/m5", Pages.loaded(main));

        main.loadUrl("http://site.example/article/1");
        Pages.show(main, "Article");
        // A page outside the menus gets the second-level bar, whose left button holds this glyph.
        assertEquals("\ue66f", ((TextView) main.findViewById(R.id.tv_left_drawer)).getText().toString());
    }

    @Test
    public void eachStyleShowsItsBars() throws Exception {
        MainActivity left = start(1, 3);
        DrawerLayout drawer = (DrawerLayout) left.findViewById(R.id.drawer);
        left.findViewById(R.id.tv_left_drawer).performClick();
        waitOpen(drawer, Gravity.LEFT);
        ListView menus = (ListView) left.findViewById(R.id.drawer_menu_list);
        // ListView.performItemClick wants the row's view, so it is taken from the adapter;
        // position 2 is M2.
        menus.performItemClick(menus.getAdapter().getView(2, null, menus), 2, 2);
        assertEquals("http://site.example/m2", Pages.loaded(left));

        // Each start builds a new activity against the same server, with the site info replaced
        // for the next style.
        MainActivity right = start(2, 3);
        right.findViewById(R.id.tv_right_drawer).performClick();
        waitOpen((DrawerLayout) right.findViewById(R.id.drawer), Gravity.RIGHT);

        MainActivity floating = start(3, 3);
        // Style 3 hides the top bar and shows a floating drawer button in its place.
        assertTrue(floating.findViewById(R.id.iv_navi_drawer).isShown());
        assertEquals(View.GONE, floating.findViewById(R.id.top_bar).getVisibility());

        MainActivity strip = start(5, 3);
        assertTrue(strip.findViewById(R.id.rv_menus).isShown());
        // iv_show_all opens the full menu grid beside the strip.
        strip.findViewById(R.id.iv_show_all).performClick();
        assertTrue(strip.findViewById(R.id.gv_menu).isShown());

        MainActivity list = start(6, 3);
        list.findViewById(R.id.tv_left_drawer).performClick();
        assertTrue(list.findViewById(R.id.lv_menu).isShown());
    }

    @Test
    public void moreMenuOpensPersonalCenterAndSettings() throws Exception {
        MainActivity main = start(4, 3);
        main.findViewById(R.id.tv_right_drawer).performClick();
        ListView items = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        assertEquals(5, items.getCount());
        items.performItemClick(null, 1, 1);
        assertEquals("http://site.example/auth/me", Pages.loaded(main));

        main.findViewById(R.id.tv_right_drawer).performClick();
        // The list found in the first popup is reused; clicking the button again shows the popup
        // before row 4 is clicked.
        items.performItemClick(null, 4, 4);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerShowsTheLoggedInUserAndItsButtonsWork() throws Exception {
        // The cookie is set before start, so the drawer's user request can forward it.
        CookieManager.getInstance().setCookie("http://site.example/", "access_token=tok1");
        // The user endpoint answers a nickname and an avatar URL, which the server answers with a
        // PNG.
        site.json("/club/apiv1/me", "{\"nickName\":\"Alice\",\"avatar\":{\"midUrl\":\"http://img.site.example/a.png\"}}")
                .png("/a.png");
        MainActivity main = start(1, 3);
        Pages.show(main, "Home");
        // a second-level page and back: the drawer is set up anew
        main.loadUrl("http://site.example/article/1");
        Pages.show(main, "Article");
        main.loadUrl("http://site.example/");
        Pages.show(main, "Home");
        main.findViewById(R.id.tv_left_drawer).performClick();
        waitOpen((DrawerLayout) main.findViewById(R.id.drawer), Gravity.LEFT);
        SiteServer.waitFor(() -> "Alice".equals(((TextView) main.findViewById(R.id.tv_user_name)).getText().toString()));
        // The pause lets any extra user request arrive before counting; leaving home and coming
        // back must not fetch the user a second time.
        Thread.sleep(300);
        assertEquals(1, site.received("/club/apiv1/me").size());
        // Only the access_token cookie is forwarded, exactly as it was set.
        assertEquals("access_token=tok1", site.received("/club/apiv1/me").get(0).getHeader("Cookie"));

        main.loadUrl("http://site.example/m1");
        // The home button loads the site root from another page.
        main.findViewById(R.id.home).performClick();
        assertEquals("http://site.example/", Pages.loaded(main));
    }

    @Test
    public void failedRequestShowsTheOldToolbar() throws Exception {
        // No site info response is registered in this test, so the request fails and the old
        // toolbar has to appear.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteServer.waitFor(() -> !site.received("ajax-site-public-info").isEmpty());
        SiteServer.waitFor(() -> main.findViewById(R.id.kz_bar).isShown());
    }
}
