/*
 * Tests the page-to-native bridge against a real MainActivity. setUp builds the activity and then
 * a Bridge over it. page.exec sends an action name with a JSON argument, and page.results collects
 * each PluginResult the plugin sends back, in order, so the tests count and index them. Effects
 * are checked on the toolbar views, the latest popup window, the left drawer and started
 * activities.
 */
package org.apache.cordova.plugins.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.Bridge;
import com.sohu.kuaizhan.wrapper.NavigationTest;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;

import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** J12: the plugin dispatcher; J13: the action bar actions; J14: page actions (set_left_drawer_menu, choose_pic, exit). */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    @Rule
    public final SiteServer site = new SiteServer();
    private MainActivity main;
    private Bridge page;

    @Before
    public void setUp() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        page = new Bridge(main);
    }

    @Test
    public void pageExecReachesThePluginFromConfigXml() throws Exception {
        assertTrue(page.plugin() instanceof KZSdkPlugin);
        // An action the plugin does not know makes exec return false.
        assertFalse(page.exec("no_such_action", "{}"));
        // as the page's cordova.exec("KZSdk", "exit", [{}]) arrives
        page.plugin().webView.getPluginManager().exec("KZSdk", "exit", "KZSdk9", "[{}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void actionBarActionsReachTheOldToolbarWhichAnswersClicks() throws Exception {
        // The toolbar actions act on the bar's views, so the test waits until the bar is shown.
        SiteServer.waitFor(() -> main.findViewById(R.id.kz_bar).isShown());
        page.exec("set_actionbar_title", "{\"title\":\"Hello\"}");
        assertEquals("Hello", ((TextView) main.findViewById(R.id.title)).getText().toString());
        page.exec("set_actionbar_color", "{\"color\":\"#ff0000\"}");
        // "#ff0000" parses to opaque red, 0xffff0000, with the alpha byte filled in.
        assertEquals(0xffff0000, ((ColorDrawable) main.findViewById(R.id.kz_bar).getBackground()).getColor());

        // the unread mark answers once (with the more button); then the more button is back and answers again
        page.exec("set_actionbar_more_click", "{\"set\":true}");
        page.exec("set_actionbar_unread", "{\"unread\":true}");
        ImageView right = (ImageView) main.findViewById(R.id.right);
        right.performClick();
        // One click gives two results, and the first must have OK status.
        assertEquals(2, page.results.size());
        assertEquals(PluginResult.Status.OK.ordinal(), page.results.get(0).getStatus());
        assertTrue(right.isShown());
        // The shadow records which resource a drawable was made from, which shows the more icon is
        // back after the unread mark was answered.
        assertEquals(R.drawable.kz_sdk_action_more, shadowOf(right.getDrawable()).getCreatedFromResId());
        right.performClick();
        assertEquals(3, page.results.size());
        // Turning off the more click makes the next click on the same button open the menu popup
        // instead.
        page.exec("set_actionbar_more_click", "{\"set\":false}");

        page.exec("set_actionbar_menu", "{\"menuArray\":[{\"id\":\"fav\",\"name\":\"Favourite\"}]}");
        right.performClick();
        // The menu list is the first child of the latest popup window's content view.
        ListView menu = (ListView) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView()).getChildAt(0);
        menu.performItemClick(null, 0, 0);
        // Results 0 to 2 came from the more button, so the menu choice is index 3; the id comes
        // back as a JSON string, quotes included.
        assertEquals("\"fav\"", page.results.get(3).getMessage());

        // Turning the back click off and on, and later setting it on once more, still adds exactly
        // one result per click: the count goes from 4 to 5 to 6.
        page.exec("set_actionbar_back_click", "{\"set\":false}");
        page.exec("set_actionbar_back_click", "{\"set\":true}");
        main.findViewById(R.id.left).performClick();
        assertEquals(5, page.results.size());
        page.exec("set_actionbar_back_click", "{\"set\":true}");
        main.findViewById(R.id.left).performClick();
        assertEquals(6, page.results.size());
    }

    @Test
    public void leftDrawerMenuOpensFromTheOldToolbarAndAnswersTheChosenId() throws Exception {
        SiteServer.waitFor(() -> main.findViewById(R.id.kz_bar).isShown());
        page.exec("set_left_drawer_menu", "{\"menuArray\":[{\"id\":\"a\",\"name\":\"A\"},{\"id\":\"b\",\"name\":\"B\"}]}");
        // With a drawer menu set, the toolbar's left button opens the left drawer rather than
        // going back.
        main.findViewById(R.id.left).performClick();
        NavigationTest.waitOpen((DrawerLayout) main.findViewById(R.id.drawer), Gravity.LEFT);
        ListView menu = (ListView) main.findViewById(R.id.drawer_menu_list);
        assertEquals(2, menu.getCount());
        // Position 1 selects "b". keepCallback is true, so later choices can be answered through
        // the same callback.
        menu.performItemClick(null, 1, 1);
        assertEquals("\"b\"", page.results.get(0).getMessage());
        assertTrue(page.results.get(0).getKeepCallback());
    }

    @Test
    public void choosePicUploadsThePictureAndAnswersItsUrl() throws Exception {
        site.json("/club/apiv1/me/upload", "{\"code\":0,\"data\":\"http://img.site.example/u/1.png\"}");
        main.loadUrl("http://site.example/club/post");
        page.exec("choose_pic", "{}");
        // The pick is started for a result; the test answers it below in the gallery's place.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the gallery's part: the user picks a picture
        File picture = new File(main.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // The file gets real PNG bytes so the picked file is a valid image for the upload.
        out.write(SiteServer.PNG);
        out.close();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        SiteServer.waitFor(() -> !page.results.isEmpty());
        // getStrMessage gives the uploaded urls as a JSON array, here with one entry taken from
        // the upload answer.
        assertEquals("[\"http://img.site.example/u/1.png\"]", page.results.get(0).getStrMessage());
        assertTrue(site.received("/club/apiv1/me/upload").get(0).getHeader("Content-Type").startsWith("multipart/form-data"));
    }
}
