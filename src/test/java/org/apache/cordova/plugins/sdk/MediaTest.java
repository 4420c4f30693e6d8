/*
 * Tests the page's media actions, the picture viewer, uploads and the native publish page on a
 * MainActivity. setUp registers MediaStoreProvider under "media", an upload answer and a picture,
 * then loads a club page and wraps the activity in a Bridge. When an action starts another
 * activity for a result, the test answers it through answer or receiveResult in the other app's
 * place. Outcomes are read from page.results, the recorded upload requests, toasts and the started
 * Intents. One test swaps MediaRecorder for the Microphone shadow, whose static fields carry its
 * setup and last recorder between the test and the shadow.
 */
package org.apache.cordova.plugins.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.kuaizhan.wrapper.Bridge;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.Pages;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.SiteServer;
import com.sohu.kuaizhan.wrapper.activity.MainActivity;
import com.sohu.kuaizhan.wrapper.community.activity.PublishTopicActivity;
import com.sohu.kuaizhan.wrapper.utils.SharedPreferencesUtils;

import org.apache.cordova.plugins.sdk.activity.RecordAudioActivity;
import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;
import org.apache.cordova.plugins.sdk.activity.ViewPicturesActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/** J15: media actions; J16: the picture viewer; J17: uploads; J21: the native publish page. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    @Rule
    public final SiteServer site = new SiteServer();
    private MainActivity main;
    private Bridge page;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        site.json("/club/apiv1/me/upload", "{\"code\":0,\"data\":\"http://img.site.example/u/2\"}").png("/p.png");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.loadUrl("http://site.example/club/post");
        page = new Bridge(main);
    }

    /**
     * setLength makes a file of the exact size without writing data. Only its name and length
     * matter for the type and size checks.
     */
    private File file(String name, long size) throws Exception {
        File file = new File(main.getCacheDir(), name);
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        out.setLength(size);
        out.close();
        return file;
    }

    /** The other app's part (camera, gallery, recorder): answers the activity the page's action started. */
    private Intent answer(Intent data) {
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    @Test
    public void takenPictureIsUploadedWithTheLoginCookieAndItsUrlAnswered() throws Exception {
        // The token is stored before the action, and the upload must carry it as the Cookie
        // "access_token=tok5".
        SharedPreferencesUtils.putString(main, "access_token", "tok5");
        page.exec("picture_operate", "{\"operateType\":0}");
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is told to write to EXTRA_OUTPUT, so the test writes the picture there and
        // answers with null data.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        FileOutputStream photo = new FileOutputStream(output.getPath());
        photo.write(SiteServer.PNG);
        photo.close();
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        SiteServer.waitFor(() -> !page.results.isEmpty());
        assertEquals("http://img.site.example/u/2", page.results.get(0).getStrMessage());
        assertEquals("access_token=tok5", site.received("/club/apiv1/me/upload").get(0).getHeader("Cookie"));
    }

    @Test
    public void chosenVideoMustBeMp4OfAtMost30MiB() throws Exception {
        // An ".avi" file is rejected for its type. 30 * 1024 * 1024 + 1 = 31457281 bytes is
        // rejected for its size, while exactly 31457280 bytes is uploaded, so the limit is
        // inclusive.
        page.exec("video_operate", "{\"operateType\":1}");
        answer(new Intent().setData(Uri.fromFile(file("clip.avi", 1000))));
        assertEquals(main.getString(R.string.unsupported_video), ShadowToast.getTextOfLatestToast());

        page.exec("video_operate", "{\"operateType\":1}");
        answer(new Intent().setData(Uri.fromFile(file("big.mp4", 30 * 1024 * 1024 + 1))));
        assertEquals(main.getString(R.string.too_large_video), ShadowToast.getTextOfLatestToast());

        page.exec("video_operate", "{\"operateType\":1}");
        answer(new Intent().setData(Uri.fromFile(file("ok.mp4", 30 * 1024 * 1024))));
        SiteServer.waitFor(() -> !page.results.isEmpty());
        assertEquals("http://img.site.example/u/2", page.results.get(0).getStrMessage());
    }

    @Test
    public void recordedVideoAndAudioAreUploaded() throws Exception {
        page.exec("video_operate", "{\"operateType\":2}");
        // The first dialog item chooses recording; the recorder answers with the file path under
        // "extra_video_path".
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent recorder = answer(new Intent().putExtra("extra_video_path", file("rec.mp4", 2048).getAbsolutePath()));
        assertEquals(RecordVideoActivity.class.getName(), recorder.getComponent().getClassName());
        SiteServer.waitFor(() -> page.results.size() == 1);

        page.exec("record_audio", "{}");
        Intent audio = answer(new Intent().putExtra("extra_audio_path", file("rec.m4a", 2048).getAbsolutePath()));
        assertEquals(RecordAudioActivity.class.getName(), audio.getComponent().getClassName());
        SiteServer.waitFor(() -> page.results.size() == 2);
        // The second recorded upload (index 1) is the audio, and its multipart part carries the
        // file name.
        assertTrue(site.received("/club/apiv1/me/upload").get(1).getBody().readUtf8().contains("filename=\"rec.m4a\""));
    }

    /** The device's part: a microphone that another app holds (start fails), and a recording stopped at once (stop fails). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * busy is set by the test before an activity is built. last holds the most recent recorder
         * so its state can be checked after the activity releases it.
         */
        static boolean busy;
        static Microphone last;

        @Implementation
        protected void start() {
            // last is set before the possible throw, so a recorder that failed to start can still
            // be checked.
            last = this;
            if (busy) {
                throw new IllegalStateException("microphone busy");
            }
            super.start();
        }

        @Implementation
        protected void stop() {
            // stop throws on every call, so every recording ends in a failed stop.
            throw new IllegalStateException("stopped at once");
        }
    }

    @Test
    @Config(shadows = Microphone.class)
    public void recorderReportsAFailedStartOrStopAndReleasesTheMicrophone() throws Exception {
        Microphone.busy = true;
        // With busy set, the first click fails to start; the activity must finish and the recorder
        // must end up released.
        RecordAudioActivity busy = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        busy.findViewById(R.id.btn_record).performClick();
        SiteServer.waitFor(busy::isFinishing);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());

        Microphone.busy = false;
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        TextView button = (TextView) recorder.findViewById(R.id.btn_record);
        button.performClick();
        // The button shows the stop text once recording has started; the second click then hits
        // the failing stop, which must raise the record_failed toast and still release the
        // recorder.
        SiteServer.waitFor(() -> recorder.getString(R.string.stop_record).equals(button.getText().toString()));
        button.performClick();
        assertEquals(recorder.getString(R.string.record_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, Microphone.last.getState());
    }

    @Test
    public void shakeVibratesBeepsAndAnswers() throws Exception {
        SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // The accelerometer is added and the feature declared so the shake action can register a
        // listener.
        shadowOf(main.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_SENSOR_ACCELEROMETER, true);
        // Every media source reports a 100 ms duration and no preparation delay, so the beep can
        // be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        page.exec("open_shake", "{\"voiceOpen\":true,\"vibrateOpen\":true}");
        page.exec("open_shake", "{\"voiceOpen\":true,\"vibrateOpen\":true}");
        // A second open_shake must not add a second listener.
        assertEquals(1, shadowSensors.getListeners().size());

        // the device's part: the accelerometer reports a shake of about 4 g
        shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{40f, 0f, 0f}).build());
        SiteServer.waitFor(() -> !page.results.isEmpty());
        assertTrue(shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // never shaken: the listener goes with the page
        page.exec("open_shake", "{\"voiceOpen\":true,\"vibrateOpen\":true}");
        // Loading another url must unregister the listener left by the third open_shake.
        main.loadUrl("http://site.example/club/other");
        assertTrue(shadowSensors.getListeners().isEmpty());
    }

    @Test
    public void viewerPagesAndSavesAPicture() throws Exception {
        // startPicIndex 1 of two urls opens the second picture; the label "2/2" is the 1-based
        // position over the count.
        page.exec("show_pictures", "{\"startPicIndex\":1,\"pictureUrls\":[\"http://img.site.example/p.png?1\",\"http://img.site.example/p.png?2\"]}");
        Intent show = shadowOf(main).getNextStartedActivity();
        ViewPicturesActivity viewer = Robolectric.buildActivity(ViewPicturesActivity.class, show).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.tv_page)).getText().toString());

        // The pager's last child is taken as the shown picture; the test waits for its image to
        // load before long-pressing.
        ImageView picture = (ImageView) pager.getChildAt(pager.getChildCount() - 1);
        SiteServer.waitFor(() -> picture.getDrawable() != null);
        picture.performLongClick();
        // The first dialog item saves the picture, which ends with the save_success toast.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        SiteServer.waitFor(() -> viewer.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void publishUrlOpensThePublishPageWithPhotosAndVideo() throws Exception {
        android.webkit.WebView webView = Pages.webView(main);
        // The WebViewClient is called directly with a url ending in "/pub"; the app must start
        // PublishTopicActivity for it.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://site.example/club/forum/3/pub");
        Intent publish = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PublishTopicActivity.class.getName(), publish.getComponent().getClassName());

        // The controller is kept so the page can be recreated later while the camera is open.
        ActivityController<PublishTopicActivity> controller = Robolectric.buildActivity(PublishTopicActivity.class, publish).setup();
        PublishTopicActivity topic = controller.get();
        topic.findViewById(R.id.tv_image).performClick();
        // Item 1 picks from the gallery; item 0, used further down, takes a photo.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        Intent gallery = shadowOf(topic).getNextStartedActivityForResult().intent;
        shadowOf(topic).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("a.png", 10))));
        GridView photos = (GridView) topic.findViewById(R.id.gv_photo);
        assertEquals(1, photos.getAdapter().getCount());
        // The close mark on the first grid item removes the photo, leaving the adapter empty.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.tv_close).performClick();
        assertEquals(0, photos.getAdapter().getCount());

        topic.findViewById(R.id.tv_record_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent recorder = shadowOf(topic).getNextStartedActivityForResult().intent;
        shadowOf(topic).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("extra_video_path", file("v.mp4", 10).getAbsolutePath()));
        assertTrue(topic.findViewById(R.id.video).isShown());

        // the page is made anew while the camera app is open; the photo still arrives
        topic.findViewById(R.id.tv_image).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = shadowOf(topic).getNextStartedActivityForResult().intent;
        // recreate destroys the activity and builds a new one. The result goes to the new
        // instance, so it must still find where the photo was written.
        controller.recreate();
        shadowOf(controller.get()).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, ((GridView) controller.get().findViewById(R.id.gv_photo)).getAdapter().getCount());
    }
}
