/*
 * Checks, with Robolectric and a local site server, the community top bar: a URL under /clubv2/
 * shows it, and the page's comm_nav call fills it so that its search and drawer buttons answer the
 * page through the bridge. A second case loads an ordinary article after a community page and
 * checks that the old toolbar comes back holding one child row and the article's title. Each test
 * sets the site info response before it builds the activity, because the activity requests that
 * response as it starts.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J4: the community bar, on community URLs and by the page's comm_nav action, and the old toolbar after it. */
@RunWith(RobolectricTestRunner.class)
public class CommunityBarTest {
    @Rule
    public final SiteServer site = new SiteServer();

    @Before
    public void setUp() throws Exception {
        // navi(4, 3) asks for navigation style 4 with three menu items; the second test replaces
        // it with style 0 before building its own activity.
        site.json("/site/ajax-site-public-info", NavigationTest.navi(4, 3));
    }

    @Test
    public void communityUrlShowsTheBarAndItsButtonsAnswerThePage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeing the top bar means the navigation response was applied, so the community URL is
        // loaded only after that.
        SiteServer.waitFor(() -> main.findViewById(R.id.top_bar).isShown());
        main.loadUrl("http://site.example/clubv2/forum/1");
        Pages.show(main, "Club");
        assertTrue(main.findViewById(R.id.layout_comm_top_bar).isShown());

        Bridge page = new Bridge(main);
        assertTrue(page.exec("comm_nav", "{\"pageTitle\":\"Forum\",\"pageType\":1}"));
        // The buttons are clicked only after comm_nav, so the two results counted below both
        // belong to that call's callback.
        main.findViewById(R.id.iv_search).performClick();
        main.findViewById(R.id.comm_top_bar).findViewById(R.id.iv_drawer).performClick();
        // Search answers OK first; the drawer answers ERROR but keeps the callback open, so later
        // clicks can still report to the page.
        assertEquals(2, page.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), page.results.get(0).getStatus());
        assertEquals(PluginResult.Status.ERROR.ordinal(), page.results.get(1).getStatus());
        assertTrue(page.results.get(1).getKeepCallback());
    }

    @Test
    public void oldToolbarComesBackAsOneRowAfterACommunityPage() throws Exception {
        site.json("/site/ajax-site-public-info", NavigationTest.navi(0, 3));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteServer.waitFor(() -> main.findViewById(R.id.kz_bar).isShown());
        main.loadUrl("http://site.example/clubv2/forum/1");
        Pages.show(main, "Club");
        new Bridge(main).exec("comm_nav", "{\"pageTitle\":\"Forum\",\"pageType\":1}");
        main.loadUrl("http://site.example/article/1");
        Pages.show(main, "Article");
        new Bridge(main).exec("set_actionbar_title", "{\"title\":\"Article\"}");
        assertTrue(main.findViewById(R.id.kz_bar).isShown());
        // One child in kz_bar means none of the community bar's views stayed next to the old
        // toolbar.
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.kz_bar)).getChildCount());
        assertEquals("Article", ((TextView) main.findViewById(R.id.title)).getText().toString());
    }
}
