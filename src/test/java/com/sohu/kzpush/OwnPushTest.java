/*
 * Robolectric tests of the push library's own MQTT channel, run against a local Broker and a
 * SiteServer rule. setUp answers device registration, the push config with both vendor channels
 * off, the auth token and the stats counter, points PushBuildConfig.MQTT_HOST at the broker and
 * binds MqttService. tearDown stops the broker and clears FsPush's static state, so the next test
 * connects afresh. Each test starts MainActivity, waits for its two subscriptions and publishes
 * payloads of the form id|json, then checks the notifications, the acknowledgement and the URL a
 * tap loads.
 */
package com.sohu.kzpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.sohu.kuaizhan.wrapper.Pages;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kzpush.config.PushBuildConfig;
import com.sohu.kzpush.push.FsPush;

import org.eclipse.paho.android.service.MqttService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** J22, J23: own push: registration, config, auth, MQTT subscription, notification, ack and click. */
@RunWith(RobolectricTestRunner.class)
public class OwnPushTest {
    @Rule
    public final SiteServer site = new SiteServer();
    private Broker broker;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The device token dev1 reappears in the device topic and in the acknowledgement checked
        // below.
        site.json("api/v1/devices/device", "{\"data\":{\"deviceToken\":\"dev1\"}}")
                .json("/app/config/push/", "{\"code\":0,\"data\":{\"open_hw\":false,\"open_xm\":false}}")
                .json("api/v1/tokens/token", "{\"data\":{\"token\":\"auth1\"}}")
                .json("api/v1/stats/inc", "{}");
        broker = new Broker();
        PushBuildConfig.MQTT_HOST = broker.uri;
        // the host's part: Android binds the app's MQTT service when the client asks for it
        MqttService service = Robolectric.buildService(MqttService.class).create().get();
        // Robolectric does not start bound services by itself; registering the service's binder
        // lets the client's bind to MqttService succeed.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                service.onBind(new Intent()));
    }

    @After
    public void tearDown() throws Exception {
        broker.stop();
        forgetConnection();
    }

    /** The push library keeps its MQTT client, listener and auth token in static fields; a test's app is gone after it. */
    static void forgetConnection() throws Exception {
        // The names must match FsPush's fields: a renamed field makes getDeclaredField throw
        // NoSuchFieldException, which fails tearDown.
        for (String name : new String[]{"client", "authToken", "listener", "callback"}) {
            java.lang.reflect.Field field = FsPush.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void pushedMessageBecomesANotificationWhoseClickOpensItsUrl() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SiteServer.waitFor(() -> broker.subscriptions.size() == 2);
        // One subscription is for the site topic under access id 1001 and one is for the device
        // token, and the registration request carries accessId=1001.
        assertTrue(broker.subscriptions.containsAll(Arrays.asList("kzapp/1001/#", "kzapp/dev1/#")));
        assertTrue(site.received("api/v1/devices/device").get(0).getBody().readUtf8().contains("accessId=1001"));

        // The payload is a push id, a pipe and a JSON body with message and url: here p1, "Hello"
        // and the news URL.
        broker.publish("kzapp/1001/news", "p1|{\"message\":\"Hello\",\"url\":\"http://site.example/news/1\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SiteServer.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("示例站点", shadowOf(notification).getContentTitle().toString());
        assertEquals("Hello", shadowOf(notification).getContentText().toString());
        SiteServer.waitFor(() -> !site.received("api/v1/stats/inc").isEmpty());
        String ack = site.received("api/v1/stats/inc").get(0).getBody().readUtf8();
        // The acknowledgement posts the push id, the device token and receive=1.
        assertTrue(ack.contains("pushId=p1") && ack.contains("deviceToken=dev1") && ack.contains("receive=1"));

        notification.contentIntent.send();
        SiteServer.waitFor(() -> "http://site.example/news/1".equals(Pages.loaded(controller.get())));
    }

    @Test
    public void eachNotificationOpensItsOwnUrlAndKeepsAPipeInItsMessage() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        SiteServer.waitFor(() -> broker.subscriptions.size() == 2);
        // A payload without a pipe yields no notification, so three publishes give only two; "A|B"
        // surviving shows the payload is split at its first pipe only.
        broker.publish("kzapp/1001/news", "no separator");
        broker.publish("kzapp/1001/news", "p2|{\"message\":\"A|B\",\"url\":\"http://site.example/news/2\"}");
        broker.publish("kzapp/1001/news", "p3|{\"message\":\"C\",\"url\":\"http://site.example/news/3\"}");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SiteServer.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 2);
        // The notification is picked by its text rather than by position, so the test does not
        // depend on the list's order.
        Notification first = shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "A|B".equals(shadowOf(n).getContentText().toString())).findFirst().get();
        first.contentIntent.send();
        SiteServer.waitFor(() -> "http://site.example/news/2".equals(Pages.loaded(controller.get())));
    }
}
