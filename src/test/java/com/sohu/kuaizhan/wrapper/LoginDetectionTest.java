/*
 * Checks that a finished page leads to a read of the site's access_token cookie. When a token is
 * present, the user is looked up and the push service binds that user to the device token; when
 * the token is removed, the user is unbound and the drawer shows the logged-out label. The token
 * kept in shared preferences follows the cookie.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J20: each finished page reads the access_token cookie; the push user is bound and unbound with it. */
@RunWith(RobolectricTestRunner.class)
public class LoginDetectionTest {
    @Rule
    public final SiteServer site = new SiteServer();

    @Before
    public void setUp() throws Exception {
        // Device registration answers dev3 and the user lookup for tok9 answers u9; those two
        // values are what the bind body must carry.
        site.json("api/v1/devices/device", "{\"data\":{\"deviceToken\":\"dev3\"}}")
                .json("/passport/main/api/app/users/me?access_token=tok9", "{\"data\":{\"user_id\":\"u9\"}}")
                .json("api/v1/devices/user", "{}");
    }

    @Test
    public void loginBindsThePushUserAndLogoutUnbindsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cookies are set only after the device request was seen, so the bind can already carry
        // dev3.
        SiteServer.waitFor(() -> !site.received("api/v1/devices/device").isEmpty());
        CookieManager.getInstance().setCookie("http://site.example/", "sid=1");
        // access_token sits between other cookies, so it has to be picked out of a string holding
        // several cookies.
        CookieManager.getInstance().setCookie("http://site.example/", "access_token=tok9");
        CookieManager.getInstance().setCookie("http://site.example/", "theme=dark");
        Pages.show(main, "Home");
        SiteServer.waitFor(() -> !site.received("POST http://push.example:1818/api/v1/devices/user").isEmpty());
        String bind = site.received("POST http://push.example:1818/api/v1/devices/user").get(0).getBody().readUtf8();
        assertTrue(bind.contains("userId=u9") && bind.contains("deviceToken=dev3"));
        assertEquals("tok9", SharedPreferencesUtils.getString(main, "access_token", null));

        // Max-Age=0 expires the cookie, so the next page finish sees no token.
        CookieManager.getInstance().setCookie("http://site.example/", "access_token=; Max-Age=0");
        Pages.show(main, "Home");
        SiteServer.waitFor(() -> !site.received("DELETE http://push.example:1818/api/v1/devices/user").isEmpty());
        // The unbind names the same user that was bound.
        assertTrue(site.received("DELETE").get(0).getBody().readUtf8().contains("userId=u9"));
        assertEquals("请登录", ((TextView) main.findViewById(R.id.tv_user_name)).getText().toString());
    }
}
