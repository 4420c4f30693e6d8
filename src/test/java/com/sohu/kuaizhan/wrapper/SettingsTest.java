/*
 * Robolectric tests of the settings screen, run against a local HTTP server that a JUnit rule
 * starts before each test and stops after it. One test answers the version check and seeds a file
 * into the cache directory, then checks the version row, the cache-size text and both outcomes of
 * clearing the cache. The other test lets the main screen register the device first, then toggles
 * the push switch between two identical notification broadcasts. Asynchronous results are awaited
 * with SiteServer.waitFor, which advances the main looper in small steps.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.activity.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J9: the settings screen: app and version, update row, cache size and clearing; J25: its push switch. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * As a rule, the server is started for each test, with the JVM's HTTP proxy properties pointed
     * at it, and is shut down afterwards.
     */
    @Rule
    public final SiteServer site = new SiteServer();

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionUpdateAndClearsTheCache() throws Exception {
        site.json("/check-site-version", "{\"version_code\":2,\"version_name\":\"2.0\",\"new_release_url\":\"http://dl.site.example/app-2.apk\"}");
        KZApplication app = KZApplication.getInstance();
        // 4096 zero bytes in the cache directory give the size row something to report in
        // kilobytes, so clearing has a visible effect.
        FileOutputStream cached = new FileOutputStream(new File(app.getCacheDir(), "page.html"));
        cached.write(new byte[4096]);
        cached.close();

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("示例站点 1.0.0", text(settings, R.id.tv_app_name));
        SiteServer.waitFor(() -> settings.findViewById(R.id.tv_new_version).isShown());
        assertEquals("发现新版本 2.0", text(settings, R.id.tv_new_version));
        SiteServer.waitFor(() -> !text(settings, R.id.tv_cache).isEmpty());
        assertTrue(text(settings, R.id.tv_cache).endsWith("KB"));

        settings.findViewById(R.id.layout_clear_cache).performClick();
        SiteServer.waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        SiteServer.waitFor(() -> "0KB".equals(text(settings, R.id.tv_cache)));
        // The second click finds nothing left to clear, so the screen shows the empty-cache toast
        // instead of the completion toast.
        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("缓存已经为空！", ShadowToast.getTextOfLatestToast());
    }

    /** J25 */
    @Test
    public void pushSwitchStopsAndResumesNotifications() throws Exception {
        // Answering device registration lets MainActivity complete it, and the settings screen is
        // only opened once that request has reached the server.
        site.json("api/v1/devices/device", "{\"data\":{\"deviceToken\":\"dev4\"}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        SiteServer.waitFor(() -> !site.received("api/v1/devices/device").isEmpty());
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat push = (SwitchCompat) settings.findViewById(R.id.sw_push);
        assertTrue(push.isChecked());
        NotificationManager notifications = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        // what the MQTT callback broadcasts for a message on the site's topic
        Intent message = new Intent("com.sohu.kzpush.action.NOTIFICATION_RECEIVED").setPackage(settings.getPackageName())
                .putExtra("com.sohu.kzpush.Channel", "kzapp/1001/news").putExtra("com.sohu.kzpush.Data", "Hello")
                .putExtra("com.sohu.kzpush.Url", "http://site.example/n");

        // The switch starts on, so this click turns push off; waitFor(() -> true) only drains the
        // main looper, so the broadcast is handled before zero notifications are asserted.
        push.performClick();
        settings.sendBroadcast(message);
        SiteServer.waitFor(() -> true);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        // With push turned back on, the same broadcast must now produce exactly one notification,
        // and it is the first one the manager holds.
        push.performClick();
        settings.sendBroadcast(message);
        SiteServer.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    }
}
