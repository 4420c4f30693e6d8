/*
 * Checks the icon font fetched from the site's fontUrl. Once it is downloaded, the shared
 * TypeFaceManager marks it present, a KZTextView made on the activity takes its typeface, and the
 * file is kept in the app's private typeface directory. A second launch whose font request gets no
 * font must leave the stored bytes unchanged.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertArrayEquals;

import android.content.Context;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.navi.typeface.KZTextView;
import com.sohu.kuaizhan.wrapper.navi.typeface.TypeFaceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/** J10: the navigation's icon font. */
@RunWith(RobolectricTestRunner.class)
public class IconFontTest {
    @Rule
    public final SiteServer site = new SiteServer();

    @Before
    public void setUp() throws Exception {
        // The manager is a singleton held in a static field; clearing it by reflection before each
        // test makes the download start afresh instead of reusing another test's typeface.
        Field instance = TypeFaceManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void fontIsDownloadedUsedByIconViewsAndKeptWhenTheNextDownloadFails() throws Exception {
        // The bundled asset's bytes are served as the download and later compared with the stored
        // copy.
        byte[] font = Files.readAllBytes(Paths.get("src/main/assets/icon.ttf"));
        site.json("/site/ajax-site-public-info", NavigationTest.navi(4, 3));
        // Fallback answers the site's other paths; only a request line that contains /icon.ttf
        // gets the font bytes.
        site.server.setDispatcher(new SiteServer.Fallback(site) {
            @Override
            public MockResponse dispatch(okhttp3.mockwebserver.RecordedRequest request) throws InterruptedException {
                return request.getRequestLine().contains("/icon.ttf")
                        ? new MockResponse().setBody(new Buffer().write(font)) : super.dispatch(request);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        KZTextView icon = new KZTextView(controller.get());
        SiteServer.waitFor(() -> TypeFaceManager.getInstance().hasTypeFace);
        // This is an identity check: the view must hold the very typeface object the manager
        // built.
        SiteServer.waitFor(() -> icon.getTypeface() == TypeFaceManager.getInstance().typeface);

        controller.pause().stop().destroy();
        File kept = new File(KZApplication.getInstance().getDir("typeface", Context.MODE_PRIVATE), "icon.ttf");
        assertArrayEquals(font, Files.readAllBytes(kept.toPath()));

        // the next start's download fails: the kept font stays
        site.server.setDispatcher(site);
        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
        // This waits until the font was requested at least once, so the comparison below runs
        // after the failed download.
        SiteServer.waitFor(() -> !site.received("/icon.ttf").isEmpty());
        next.pause().stop().destroy();
        assertArrayEquals(font, Files.readAllBytes(kept.toPath()));
    }
}
