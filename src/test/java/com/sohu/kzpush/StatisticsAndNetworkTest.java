/*
 * Runs the app under Robolectric against a SiteServer rule and checks two behaviours. The first
 * test walks the launch guide to its last page and keeps the Intent it starts. It then builds
 * MainActivity from that Intent three times: with the storage permission refused, after granting
 * it, and once more. After each start it counts the requests recorded for "/newInc". The second
 * test switches the shadow connectivity manager between a connected and a disconnected Wi-Fi
 * network, broadcasts the change each time and reads XWalkLoader.isLoading.
 */
package com.sohu.kzpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.xwalk.XWalkLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

/** J26: install and daily-active counts, from the app's start; J27: the web-runtime download follows the network. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsAndNetworkTest {
    /**
     * JUnit makes a new rule for each test, so every test starts with an empty record of requests;
     * site.received(path) returns the requests recorded for a path.
     */
    @Rule
    public final SiteServer site = new SiteServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Gives "/newInc" an empty answer so the count posts get a reply; the tests check only
        // what was sent, never what came back.
        site.json("/newInc", "");
    }

    /**
     * Reads each recorded "/newInc" body as UTF-8 form text, in the order the rule returns them,
     * so the test can compare whole strings.
     */
    private List<String> counted() {
        List<String> bodies = new ArrayList<>();
        for (RecordedRequest request : site.received("/newInc")) {
            bodies.add(request.getBody().readUtf8());
        }
        return bodies;
    }

    @Test
    public void installAndDailyActiveAreCountedOnce() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Advances the main looper two seconds of fake time, so work the launch screen posts with
        // a delay of up to two seconds runs before the guide is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager guide = (ViewPager) launch.findViewById(R.id.vp_guide);
        // Index 2 is taken as the guide's final page; clicking the pager's last child there is
        // expected to start MainActivity, and that Intent is reused for all three starts below.
        guide.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        Intent toMain = shadowOf(launch).getNextStartedActivity();

        // an interrupted permission request counts as refused: nothing is counted
        MainActivity refused = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // Empty grant results are what the platform delivers when a request is interrupted; the
        // shadow supplies the request code the activity itself used.
        refused.onRequestPermissionsResult(shadowOf(refused).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        // Gives any background request time to reach the server before zero is asserted.
        Thread.sleep(300);
        SiteServer.waitFor(() -> true);
        assertEquals(0, site.received("/newInc").size());

        // The grant is made on the application, so the next MainActivity finds the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        // Four posts are expected: a site entry and a total entry for the install, and the same
        // pair for the daily active. Each body is checked with contains, so their order does not
        // matter.
        SiteServer.waitFor(() -> site.received("/newInc").size() == 4);
        List<String> first = counted();
        assertTrue(first.contains("traceId=new_android_wrapper&traceKey=9242443499"));
        assertTrue(first.contains("traceId=total_android_wrapper&traceKey=new"));
        assertTrue(first.contains("traceId=active_android_wrapper&traceKey=9242443499"));
        assertTrue(first.contains("traceId=total_android_wrapper&traceKey=active"));

        // A third start must add nothing: the count staying at 4 shows each count is sent once.
        Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Thread.sleep(300);
        SiteServer.waitFor(() -> true);
        assertEquals(4, site.received("/newInc").size());
    }

    @Test
    public void runtimeDownloadRunsOnWifiOnly() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The broadcast Intent below carries no extras, so the app's decision rests on the Wi-Fi
        // state set here in the connectivity manager.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Robolectric delivers broadcasts on the main looper, so idling it runs the receiver
        // before isLoading is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(XWalkLoader.isLoading());

        // The same Wi-Fi slot is now disconnected; after the second broadcast the download must no
        // longer be running.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(XWalkLoader.isLoading());
    }
}
