package com.sohu.kuaizhan.wrapper.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** J11: the loading dialog's style from the server (the GIF itself needs native code that no JVM here loads). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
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

    /** The app starts (on its first use, after the server's answer is set) and fetches the style itself. */
    private MainActivity start(String loading) {
        site.json("/app/config/loading/", loading);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void hiddenLoadingStyleShowsNoDialog() throws Exception {
        MainActivity main = start("{\"type\":2}");
        SiteServer.waitFor(() -> LoadingUtils.getLoadingInfo() != null);
        assertNull(LoadingUtils.createRefreshDialog(main, true));
    }

    @Test
    public void gifLoadingStyleIsDownloadedAndKept() throws Exception {
        site.png("/loading.gif");
        MainActivity main = start("{\"type\":1,\"pic\":\"http://img.site.example/loading.gif\"}");
        SiteServer.waitFor(() -> LoadingUtils.getLoadingInfo() != null && LoadingUtils.getLoadingInfo().localPath != null);
        assertEquals(1, LoadingUtils.getLoadingInfo().loadingInfo.type);
        assertArrayEquals(SiteServer.PNG, Files.readAllBytes(Paths.get(LoadingUtils.getLoadingInfo().localPath)));
        assertTrue(new File(main.getCacheDir(), "loading.gif").exists());
    }
}
