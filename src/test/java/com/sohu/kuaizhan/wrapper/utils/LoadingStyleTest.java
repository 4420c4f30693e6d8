package com.sohu.kuaizhan.wrapper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J11: the loading dialog's style from the server (the GIF itself needs native code that no JVM here loads). */
@RunWith(RobolectricTestRunner.class)
public class LoadingStyleTest {
    @Rule
    public final SiteServer site = new SiteServer();

    /** LoadingUtils keeps its cache (of the first app that used it) in a static field; each test's app gets its own. */
    @Before
    @After
    public void forgetCache() throws Exception {
        java.lang.reflect.Field cache = LoadingUtils.class.getDeclaredField("mCache");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void loadingStyleFromTheServer() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(LoadingUtils.createRefreshDialog(main, true));

        site.json("/app/config/loading/", "{\"type\":2}");
        LoadingUtils.fetchLoadingInfo();
        SiteServer.waitFor(() -> LoadingUtils.getLoadingInfo() != null);
        assertNull(LoadingUtils.createRefreshDialog(main, true));

        site.json("/app/config/loading/", "{\"type\":1,\"pic\":\"http://img.site.example/loading.gif\"}").png("/loading.gif");
        LoadingUtils.fetchLoadingInfo();
        SiteServer.waitFor(() -> LoadingUtils.getLoadingInfo().localPath != null);
        assertEquals(1, LoadingUtils.getLoadingInfo().loadingInfo.type);
        assertArrayEquals(SiteServer.PNG, Files.readAllBytes(Paths.get(LoadingUtils.getLoadingInfo().localPath)));
        assertTrue(new File(main.getCacheDir(), "loading.gif").exists());
    }
}
