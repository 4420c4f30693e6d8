/*
 * Runs the whole app once under Robolectric and prints what each screen shows rather than
 * asserting it. A custom application class starts a SiteStubServer from stubs/site.json and points
 * the push client's MQTT host at it before the app's own start-up runs. The single test then walks
 * through the launch splash and guide, the main page with its bars and dialogs, a push
 * notification and its tap, login, picture upload and the share sheet, and ends with the server's
 * page-view and acknowledgement counts. Each step waits through SiteServer.waitFor for the
 * asynchronous effect of the step before it, so the steps must run in this order.
 */
package com.sohu.kuaizhan.wrapper;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.GridView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.LaunchActivity;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.share.ShareItem;
import com.sohu.kuaizhan.z9242443499.wxapi.WXEntryActivity;
import com.sohu.kzpush.config.PushBuildConfig;

import org.eclipse.paho.android.service.MqttService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import stubs.SiteStubServer;

/**
 * Starts the app under Robolectric, against the stand-in servers of stubs/, and prints what each screen shows.
 * The page's script calls (login, upload, share) are made as its cordova.exec would make them.
 * It does the host's part only: the network settings, the launcher intent, permissions, time, the web view's page
 * callbacks, the MQTT service binding and the user's taps. Run: mvn -B -ntp test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartExample.HostedApplication.class)
public class StartExample {
    /**
     * Static because it is created inside the application's onCreate, which Robolectric runs
     * before the test method, and the test reads it afterwards.
     */
    static SiteStubServer server;

    /** The machine's network is in place before the app starts: its hosts lead to the stand-in servers. */
    public static class HostedApplication extends KZApplication {
        @Override
        public void onCreate() {
            try {
                // The port comes from the system property stubs.port, or 0 when that is unset; an
                // IOException on start aborts the application with an IllegalStateException.
                server = new SiteStubServer(new File("stubs/site.json"), Integer.getInteger("stubs.port", 0));
                server.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // Assigned before super.onCreate, so the app's start-up code runs with the server's
            // MQTT address already in place.
            PushBuildConfig.MQTT_HOST = server.use();
            super.onCreate();
        }
    }

    private static void show(String screen, String what) {
        System.out.println("[" + screen + "] " + what);
    }

    private static String text(View view) {
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting storage write access up front keeps permission prompts out of the flow.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        // Robolectric does not start bound services by itself, so the created MqttService's binder
        // is registered for binds to that component, which lets the push client connect.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        System.out.println("Stand-in servers: HTTP proxy 127.0.0.1:" + server.port() + ", MQTT " + PushBuildConfig.MQTT_HOST);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
        show("launch", launcher.getComponent().getShortClassName() + ": splash image shown");
        // A one-second real-time pause lets the launch screen's network requests reach the server
        // before the looper is advanced.
        Thread.sleep(1000);
        // Waits until either a splash-ad skip button is visible or the guide pager exists; the
        // skip-button lookups are null-guarded because the layout may lack them.
        SiteServer.waitFor(() -> launch.findViewById(R.id.ib_skip_1) != null && (launch.findViewById(R.id.ib_skip_1).isShown()
                || launch.findViewById(R.id.ib_skip_2).isShown()) || launch.findViewById(R.id.vp_guide) != null);
        if (launch.findViewById(R.id.ib_skip_1) != null) {
            show("launch", "splash ad shown, skip button " + (launch.findViewById(R.id.ib_skip_1).isShown() ? "top" : "bottom"));
        }
        // Three seconds of looper time let the splash run out and the guide pager come up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ViewPager guide = (ViewPager) launch.findViewById(R.id.vp_guide);
        show("launch", "guide pages: " + guide.getAdapter().getCount());
        // After a jump to the last guide page without animation and an idle, the pager's last
        // child is clicked, and the activity that click starts is taken from the launch screen's
        // started intents.
        guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
        shadowOf(Looper.getMainLooper()).idle();
        guide.getChildAt(guide.getChildCount() - 1).performClick();
        Intent next = shadowOf(launch).getNextStartedActivity();
        show("launch", "finished: " + launch.isFinishing() + ", starts " + next.getComponent().getShortClassName());

        // The main screen is built from the intent the launch screen produced, so it receives
        // whatever that intent carries.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        show("main", "loads " + Pages.loaded(main));
        SiteServer.waitFor(() -> main.findViewById(R.id.top_bar).isShown() || main.findViewById(R.id.kz_bar).isShown());
        Pages.show(main, "首页");
        // The bottom bar sits two levels down in bottom_frame; in each cell the second child holds
        // the menu label, which text() reads as empty when that child is not a TextView.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) main.findViewById(R.id.bottom_frame)).getChildAt(0)).getChildAt(0);
        StringBuilder menus = new StringBuilder();
        for (int i = 0; i < bar.getChildCount(); i++) {
            ViewGroup cell = (ViewGroup) ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
            menus.append(i == 0 ? "" : " | ").append(text(cell.getChildAt(1)));
        }
        show("main", "top bar: " + text(main.findViewById(R.id.tv_name)) + "; bottom bar: " + menus);
        // An alert dialog comes first; it is printed and dismissed, and only then is the later
        // dialog that holds iv_notice awaited.
        SiteServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        show("main", "dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        SiteServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.iv_notice) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        show("main", "notice image shown; tapped, it opens the notice link");
        notice.findViewById(R.id.iv_notice).performClick();
        show("main", "loads " + Pages.loaded(main));
        Pages.show(main, "新闻");

        // Two subscriptions are awaited before anything is pushed, so the message is published
        // only when the client is already listening.
        SiteServer.waitFor(() -> server.subscriptions.size() == 2);
        show("push", "device subscribed to " + server.subscriptions);
        String pushId = server.push("欢迎使用", "http://site.example/events/1", null);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SiteServer.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        show("push", pushId + " notification: " + shadowOf(notification).getContentTitle() + " - " + shadowOf(notification).getContentText());
        // Sending the content intent acts as the user's tap, and the main screen is then expected
        // to load the pushed URL.
        notification.contentIntent.send();
        SiteServer.waitFor(() -> "http://site.example/events/1".equals(Pages.loaded(main)));
        show("push", "tapped, main loads " + Pages.loaded(main));

        Bridge page = new Bridge(main);
        page.exec("weixin_login", "{\"appid\":\"wx-demo\",\"redirect\":\"http%3A%2F%2Fsite.example%2Fme\"}");
        Intent wechat = shadowOf(app).getNextStartedActivity();
        // Started intents are taken from the application's queue one by one until the one for
        // WXEntryActivity, which skips any started before it.
        while (!wechat.getComponent().getClassName().endsWith("WXEntryActivity")) {
            wechat = shadowOf(app).getNextStartedActivity();
        }
        Robolectric.buildActivity(WXEntryActivity.class, wechat).setup();
        // Pausing and resuming the main activity after the entry activity has run lets it pick up
        // the login result.
        mainController.pause().resume();
        SiteServer.waitFor(() -> "http://site.example/me".equals(Pages.loaded(main)));
        Pages.show(main, "我的");
        // Waiting until the server records wx-user among its devices shows that login also binds
        // the push user.
        SiteServer.waitFor(() -> server.devices.containsValue("wx-user"));
        show("login", "WeChat login: cookie " + CookieManager.getInstance().getCookie("http://site.example/")
                + "; push user bound: " + server.devices);

        page.exec("choose_pic", "{}");
        File picture = new File(app.getCacheDir(), "photo.png");
        Files.write(picture.toPath(), SiteServer.PNG);
        // The picker's started-for-result intent is answered with RESULT_OK and the file URI of a
        // PNG just written to the cache, as a gallery would return it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        SiteServer.waitFor(() -> !page.results.isEmpty());
        show("upload", "page gets " + page.results.get(0).getStrMessage());

        page.exec("share", "{}");
        // The share action first asks the page for its share info by evaluating JavaScript, and
        // answering "null" makes the app open the sheet without page content.
        shadowOf(Pages.webView(main)).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        SiteServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.gv_share) != null);
        GridView sheet = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        StringBuilder channels = new StringBuilder();
        for (int i = 0; i < sheet.getAdapter().getCount(); i++) {
            channels.append(i == 0 ? "" : " | ").append(((ShareItem) sheet.getAdapter().getItem(i)).shareName);
        }
        show("share", "sheet: " + channels);

        // Four page views and at least one push acknowledgement are awaited before the counts are
        // printed.
        SiteServer.waitFor(() -> server.pageViews.size() == 4 && !server.acks.isEmpty());
        show("server", "page-view counts " + server.pageViews + ", push acks " + server.acks + ", devices " + server.devices);
        // -Dstubs.wait=N keeps the app running N seconds more, showing pushes sent to the server meanwhile
        int shown = 1;
        // With stubs.wait unset, the deadline is now and the body never runs; otherwise, each pass
        // idles the looper, sleeps 200 ms and prints only notifications added since the last pass,
        // starting at index 1 because the first one was printed above.
        for (long end = System.currentTimeMillis() + 1000 * Long.getLong("stubs.wait", 0); System.currentTimeMillis() < end; ) {
            SiteServer.waitFor(() -> true);
            Thread.sleep(200);
            for (; shown < shadowOf(notifications).getAllNotifications().size(); shown++) {
                show("push", "notification: " + shadowOf(shadowOf(notifications).getAllNotifications().get(shown)).getContentText());
            }
        }
        // Stops the server that HostedApplication started, since no rule does it here.
        server.stop();
    }
}
