package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.activity.SettingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** J9: the settings screen: app and version, update row, cache size and clearing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private SiteServer site;

    @Before
    public void setUp() throws Exception {
        site = new SiteServer();
    }

    @After
    public void tearDown() throws Exception {
        site.close();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsVersionUpdateAndClearsTheCache() throws Exception {
        site.json("/check-site-version", "{\"version_code\":2,\"version_name\":\"2.0\",\"new_release_url\":\"http://dl.site.example/app-2.apk\"}");
        KZApplication app = KZApplication.getInstance();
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
        settings.findViewById(R.id.layout_clear_cache).performClick();
        assertEquals("缓存已经为空！", ShadowToast.getTextOfLatestToast());
    }
}
