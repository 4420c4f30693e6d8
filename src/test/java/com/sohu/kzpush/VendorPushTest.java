/*
 * Checks push through the Huawei and Xiaomi SDK classes, and the fall back to the app's own push.
 * Each test registers a push config answer on the site server and starts MainActivity, then waits
 * for the stored "push_type" to be chosen. The vendor tests read the tags or topics the SDK
 * classes recorded. They also run the ack service the app started and look for the ack in the
 * stats requests, then deliver an opened notification and wait for its url in the page. tearDown
 * calls OwnPushTest.forgetConnection after every test.
 */
package com.sohu.kzpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.huawei.android.pushagent.api.PushManager;
import com.sohu.kuaizhan.wrapper.Pages;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kzpush.service.PushService;
import com.sohu.kzpush.service.SendAckService;
import com.sohu.kzpush.utils.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;

/** J24: Huawei and Xiaomi push, through the stand-ins of their SDKs. */
@RunWith(RobolectricTestRunner.class)
public class VendorPushTest {
    /**
     * The payload puts the push id before the "|" and a JSON body after it. The tests look for
     * "pushId=p2" in the ack and for the url being loaded once the notification is opened.
     */
    private static final String MESSAGE = "p2|{\"message\":\"Hi\",\"url\":\"http://site.example/news/2\"}";
    @Rule
    public final SiteServer site = new SiteServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The device registration returns token "dev2". It shows up in the per-device tag or topic
        // "kzapp/dev2/#" and in the token request's clientId.
        site.json("api/v1/devices/device", "{\"data\":{\"deviceToken\":\"dev2\"}}").json("api/v1/stats/inc", "{}");
    }

    @After
    public void tearDown() throws Exception {
        OwnPushTest.forgetConnection();
    }

    /**
     * The config is registered before the activity is built because startup reads it. push_type
     * above 1 signals that a vendor was chosen: the tests expect 2 for Huawei and 3 for Xiaomi.
     */
    private MainActivity startWithConfig(String detail) throws Exception {
        site.json("/app/config/push/", "{\"code\":0,\"data\":" + detail + "}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SiteServer.waitFor(() -> SharedPreferencesUtils.getInt(app, "push_type") > 1);
        return main;
    }

    /** The host's part: runs the service the app started. */
    private void runStartedAckService() {
        // Robolectric only records started services; the test takes the next one and expects the
        // ack service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SendAckService.class.getName(), started.getComponent().getClassName());
        // startCommand with flags 0 and start id 1 runs onStartCommand once, which is expected to
        // post the ack to the stats endpoint.
        Robolectric.buildService(SendAckService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void huaweiTokenBindsTagsAndNotificationsAreAckedAndOpen() throws Exception {
        // The manufacturer is set before the activity starts so that startup can pick the Huawei
        // path; push_type 2 confirms it.
        ShadowBuild.setManufacturer("HUAWEI");
        MainActivity main = startWithConfig("{\"open_hw\":true,\"hw_id\":\"h1\",\"hw_key\":\"hk\"}");
        assertEquals(2, SharedPreferencesUtils.getInt(app, "push_type"));
        // The site tag "kzapp/1001/#" and the device tag built from "dev2" must both be set, each
        // under its own key.
        assertEquals("kzapp/1001/#", PushManager.getTags().get("kzapp_site"));
        assertEquals("kzapp/dev2/#", PushManager.getTags().get("kzapp_single_device"));

        // The message is placed as a JSON string inside JSON, so its quotes are escaped. Both
        // adContent and psContent carry the same url, and the whole thing is sent as UTF-8 bytes
        // in "selfshow_info".
        String selfShow = "{\"msgContent\":{\"adContent\":{\"param\":{\"url\":\"" + MESSAGE.replace("\"", "\\\"")
                + "\"}},\"psContent\":{\"cmd\":\"url\",\"param\":{\"url\":\"" + MESSAGE.replace("\"", "\\\"") + "\"}}}}";
        app.sendBroadcast(new Intent("com.huawei.intent.action.PUSH").putExtra("selfshow_info", selfShow.getBytes("UTF-8")));
        SiteServer.waitFor(() -> true);
        runStartedAckService();
        SiteServer.waitFor(() -> !site.received("api/v1/stats/inc").isEmpty());
        assertTrue(site.received("api/v1/stats/inc").get(0).getBody().readUtf8().contains("pushId=p2"));

        // The same broadcast with "selfshow_event_id" "1" counts as the user opening the
        // notification, so the main activity must load the message's url.
        app.sendBroadcast(new Intent("com.huawei.intent.action.PUSH").putExtra("selfshow_info", selfShow.getBytes("UTF-8"))
                .putExtra("selfshow_event_id", "1"));
        SiteServer.waitFor(() -> "http://site.example/news/2".equals(Pages.loaded(main)));
    }

    @Test
    public void xiaomiRegistrationSubscribesTopicsAndNotificationsAreAckedAndOpen() throws Exception {
        MainActivity main = startWithConfig("{\"open_xm\":true,\"xm_id\":\"2882303761\",\"xm_key\":\"xk\"}");
        assertEquals(3, SharedPreferencesUtils.getInt(app, "push_type"));
        assertTrue(MiPushClient.getTopics().containsAll(Arrays.asList("kzapp/1001/#", "kzapp/dev2/#")));

        // setPackage aims the broadcast at the app's own receiver. The same Intent is sent again
        // below with EXTRA_CLICKED set to mark the notification as opened.
        Intent vendor = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, MESSAGE);
        app.sendBroadcast(vendor);
        SiteServer.waitFor(() -> true);
        runStartedAckService();
        SiteServer.waitFor(() -> !site.received("api/v1/stats/inc").isEmpty());

        app.sendBroadcast(vendor.putExtra(PushMessageReceiver.EXTRA_CLICKED, true));
        SiteServer.waitFor(() -> "http://site.example/news/2".equals(Pages.loaded(main)));
    }

    @Test
    public void failedXiaomiRegistrationFallsBackToOwnPush() throws Exception {
        // The token answer lets own push authenticate once the fallback starts. The xm_id value is
        // one that registration is expected to reject.
        site.json("api/v1/tokens/token", "{\"data\":{\"token\":\"auth2\"}}");
        site.json("/app/config/push/", "{\"code\":0,\"data\":{\"open_xm\":true,\"xm_id\":\"not-an-id\",\"xm_key\":\"xk\"}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        // In the fallback the first started service is PushService, not the ack service, so the
        // test waits for any started service and then checks its class.
        SiteServer.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        // the host's part: Android binds the MQTT service that own push connects through
        MqttService mqtt = Robolectric.buildService(MqttService.class).create().get();
        // Robolectric's bindService hands out the binder registered for a component. Registering
        // the real MqttService's onBind result lets PushService bind to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class), mqtt.onBind(new Intent()));
        Robolectric.buildService(PushService.class, started).create().startCommand(0, 1);
        // push_type 1 marks own push as the chosen path; the token request then carries the device
        // token "dev2" as clientId.
        assertEquals(1, SharedPreferencesUtils.getInt(app, "push_type"));
        SiteServer.waitFor(() -> !site.received("api/v1/tokens/token").isEmpty());
        assertTrue(site.received("api/v1/tokens/token").get(0).getBody().readUtf8().contains("clientId=dev2"));
    }
}
