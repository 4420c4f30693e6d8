/*
 * Covers two checks MainActivity makes when it starts. A notice whose time window covers now opens
 * a dialog with the notice image; tapping the image loads the notice link, and the check time
 * stored in preferences keeps a second start from asking again. A version check that reports
 * version_code 2 offers an update; once it is confirmed, one download is queued. When a broadcast
 * reports that download finished, as an archive signed like the installed app, an install view
 * intent is started for that file.
 */
package com.sohu.kuaizhan.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/** J7: the daily notice dialog; J8: the daily version check, the download and the install. */
@RunWith(RobolectricTestRunner.class)
public class NoticeAndUpdateTest {
    @Rule
    public final SiteServer site = new SiteServer();
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void noticeInItsWindowShowsOnceADayAndItsClickOpensTheLink() throws Exception {
        long now = System.currentTimeMillis();
        // The window runs from one second ago to a minute ahead; notice_type 2 comes with an image
        // URL, /n.png, which the server answers with a PNG.
        site.json("/app/config/notice/", "{\"notice_type\":2,\"notice_url\":\"http://img.site.example/n.png\",\"start_time\":"
                + (now - 1000) + ",\"end_time\":" + (now + 60000) + ",\"notice_link\":\"http://site.example/news\"}").png("/n.png");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dialog is identified by its notice image, since another dialog such as the loading
        // one may be the latest.
        SiteServer.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.iv_notice) != null);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.findViewById(R.id.iv_close_right).isShown());
        notice.findViewById(R.id.iv_notice).performClick();
        assertEquals("http://site.example/news", Pages.loaded(main));
        // The stored check time is what limits the notice to once a day.
        assertTrue(SharedPreferencesUtils.getLong(app, "notice_check_time", 0) > 0);

        // A second activity in the same run reads that time, so the server still counts a single
        // notice request.
        Robolectric.buildActivity(MainActivity.class).setup();
        SiteServer.waitFor(() -> true);
        assertEquals(1, site.received("/app/config/notice/").size());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        // version_code 2 has to read as newer than the installed app's version.
        site.json("/check-site-version", "{\"version_code\":2,\"version_name\":\"2.0\",\"new_release_url\":\"http://dl.site.example/app-2.apk\"}");
        Robolectric.buildActivity(MainActivity.class).setup();
        SiteServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("检测到新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        SiteServer.waitFor(() -> true);

        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // the device's part: the download finishes as the signed APK of this app
        File apk = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/app-2.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        // The id is 0 or 1 depending on how the shadow numbers requests; the request found is the
        // one marked successful.
        long id = shadowDownloads.getRequest(0) != null ? 0 : 1;
        shadowOf(shadowDownloads.getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The installed package and the archive get the same signature, so the download counts as
        // signed like this app.
        Signature[] signatures = {new Signature("0a0b0c")};
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        // The completion broadcast carries the id of the queued request.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        SiteServer.waitFor(() -> true);

        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Other activities may have been started first; they are skipped until the ACTION_VIEW
        // install intent turns up.
        while (!Intent.ACTION_VIEW.equals(install.getAction())) {
            install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // The install intent has the package archive MIME type and points at the downloaded file.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }
}
