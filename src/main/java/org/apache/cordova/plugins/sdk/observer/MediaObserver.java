/*
 * Handles five media commands: recording audio, viewing pictures, shake detection, and taking or
 * choosing a photo or video. Commands that open another screen store the caller's callback in
 * mCallback and start an activity with a request code from getRequestCode. onActivityResult
 * matches that code, clears the shared state and passes the resulting file path to UploadUtils
 * together with the stored callback. Because a single mCallback is shared, a second such command
 * issued before the first result arrives replaces the earlier callback. show_pictures only
 * launches the viewer, and open_shake keeps one live detector that destroy unregisters.
 */
package org.apache.cordova.plugins.sdk.observer;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.FileUtils;
import com.sohu.kuaizhan.wrapper.utils.PathUtils;
import com.sohu.kuaizhan.wrapper.utils.ShakeDetector;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.activity.RecordAudioActivity;
import org.apache.cordova.plugins.sdk.activity.RecordVideoActivity;
import org.apache.cordova.plugins.sdk.activity.ViewPicturesActivity;
import org.apache.cordova.plugins.sdk.util.UploadUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaObserver extends PluginObserver {

    /**
     * Values of operateType sent by the page; any other value falls to the default branch, which
     * takes a new photo or records a video.
     */
    private static final int TAKE = 0;
    private static final int CHOOSE = 1;
    private static final int BOTH = 2;

    /**
     * Each field takes its own getRequestCode() result when the instance is built, in declaration
     * order; onActivityResult tells the five flows apart by these values.
     */
    private final int REQUEST_RECORD_AUDIO = getRequestCode();
    private final int REQUEST_CHOOSE_VIDEO = getRequestCode();
    private final int REQUEST_CHOOSE_PHOTO = getRequestCode();
    private final int REQUEST_TAKE_PHOTO = getRequestCode();
    private final int REQUEST_TAKE_VIDEO = getRequestCode();

    /**
     * Callback of the command that is waiting for an activity result; each result branch reads it
     * and then sets it to null.
     */
    private CallbackContext mCallback;
    /**
     * Output file of the last takePicture call, read back when the camera result arrives, because
     * the camera is told where to write and returns no path.
     */
    private File mPhotoFile;
    /**
     * Detector of the latest open_shake call. A new call or the page's end unregisters it.
     */
    private ShakeDetector mShakeDetector;

    @Override
    public void registerAction() {
        mActionSet.add("record_audio");
        mActionSet.add("show_pictures");
        mActionSet.add("open_shake");
        mActionSet.add("picture_operate");
        mActionSet.add("video_operate");
    }

    @Override
    public void onAction(final String action, final String rawArgs,
                         final CallbackContext callbackContext, String token) {
        if ("record_audio".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Stored before launching, so onActivityResult can answer this caller.
                    mCallback = callbackContext;
                    Intent intent = new Intent(mActivity,RecordAudioActivity.class);
                    startActivityForResult(intent,REQUEST_RECORD_AUDIO);
                }
            });
        } else if ("show_pictures".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jsonObject = new JSONObject(rawArgs);
                        // Both startPicIndex and pictureUrls are required; a JSONException drops
                        // the request and only prints a stack trace.
                        int startIndex = jsonObject.getInt("startPicIndex");
                        JSONArray jsonArray = jsonObject.getJSONArray("pictureUrls");
                        String[] url_array = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            url_array[i] = jsonArray.getString(i);
                        }
                        Intent intent = new Intent(mActivity, ViewPicturesActivity.class);
                        // These extra keys must match the ones ViewPicturesActivity.onCreate
                        // reads.
                        intent.putExtra("extra_url_array", url_array);
                        intent.putExtra("extra_start_index", startIndex);
                        mActivity.startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if ("open_shake".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {

                    PackageManager packageManager = mActivity.getPackageManager();
                    // Without an accelerometer only an informational dialog is shown, and the
                    // callback is never answered.
                    boolean hasGuide = packageManager.hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
                    if (!hasGuide) {
                        DialogUtils.showSingleButtonDialog(mActivity, mActivity.getString(R.string.tip), mActivity.getString(R.string.no_accelerometer), mActivity.getString(R.string.sure),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(rawArgs);
                            // Both flags are required; if either is missing, a JSONException is
                            // thrown before any detector is registered.
                            final boolean voiceOpen = jsonObject.getBoolean("voiceOpen");
                            final boolean vibrateOpen = jsonObject.getBoolean("vibrateOpen");

                            final SensorManager sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
                            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                            // The previous detector is unregistered first, so repeated open_shake
                            // calls leave only the newest one listening.
                            if (mShakeDetector != null) {
                                sensorManager.unregisterListener(mShakeDetector);
                            }
                            // The final local copy lets the listener unregister exactly this
                            // detector, even after mShakeDetector has been replaced by a later
                            // call.
                            final ShakeDetector shakeDetector = mShakeDetector = new ShakeDetector();
                            shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                                @Override
                                public void onShake(int count) {
                                    // Only the first shake reacts; the detector then stops
                                    // listening, so each open_shake yields at most one success
                                    // reply.
                                    if (count == 1) {
                                        sensorManager.unregisterListener(shakeDetector);
                                        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
                                        int RingerMode = audioManager.getRingerMode();
                                        // The ringer mode decides the feedback: normal mode allows
                                        // vibration and the beep, vibrate mode allows vibration
                                        // only, and silent mode allows neither. Success is sent in
                                        // every mode unless the beep fails to load.
                                        switch (RingerMode) {
                                            case AudioManager.RINGER_MODE_NORMAL:

                                                if (vibrateOpen) {
                                                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
                                                    // Vibrates once for 200 milliseconds.
                                                    vibrator.vibrate(200);
                                                }
                                                if (voiceOpen) {
                                                    // The player releases itself on completion or on
                                                    // error, so nothing holds it after its single play.
                                                    final MediaPlayer mp = new MediaPlayer();
                                                    try {
                                                        AssetFileDescriptor afd = mActivity
                                                                .getResources().openRawResourceFd(R.raw.beep);
                                                        try {
                                                            mp.setDataSource(
                                                                    afd.getFileDescriptor(),
                                                                    afd.getStartOffset(),
                                                                    afd.getLength());

                                                        } finally {
                                                            // The descriptor can be closed once setDataSource
                                                            // has returned; the finally block closes it even if
                                                            // setDataSource throws.
                                                            afd.close();
                                                        }
                                                        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                                                            @Override
                                                            public boolean onError(MediaPlayer player,
                                                                                   int what, int extra) {

                                                                if (player != null) {
                                                                    player.release();
                                                                }
                                                                // Returning true marks the error as handled, so the
                                                                // completion listener is not called as well and the
                                                                // player is not released twice.
                                                                return true;
                                                            }
                                                        });
                                                        mp.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {

                                                            @Override
                                                            public void onCompletion(MediaPlayer player) {

                                                                player.release();
                                                            }
                                                        });
                                                        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                        mp.setLooping(false);
                                                        // Plays at one tenth volume on both channels.
                                                        mp.setVolume(
                                                                0.1f,
                                                                0.1f);
                                                        // prepare() runs synchronously, so start() can
                                                        // follow at once.
                                                        mp.prepare();
                                                        mp.start();
                                                    } catch (IOException e) {
                                                        // the callback is not notified when the beep cannot be played
                                                        mp.release();
                                                        return;
                                                    }
                                                }
                                                break;
                                            case AudioManager.RINGER_MODE_SILENT:
                                                break;
                                            case AudioManager.RINGER_MODE_VIBRATE:
                                                if (vibrateOpen) {
                                                    Vibrator vibrator = (Vibrator) mActivity.getSystemService(Service.VIBRATOR_SERVICE);
                                                    vibrator.vibrate(200);
                                                }
                                                break;
                                            default:
                                                break;
                                        }
                                        callbackContext.success();
                                    }
                                }
                            });
                            // Listening begins only here, after the listener is attached.
                            sensorManager.registerListener(shakeDetector, accelerometerSensor, SensorManager.SENSOR_DELAY_UI);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } else if ("picture_operate".equals(action)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback = callbackContext;
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // A missing or non-integer operateType leaves mCallback set but starts
                        // nothing; the exception is dropped, and the callback stays until another
                        // command replaces it.
                        int operate = json.getInt("operateType");
                        switch (operate) {
                            case TAKE:
                                takePicture();
                                break;
                            case CHOOSE:
                                chooseFromGallery();
                                break;
                            case BOTH: {
                                String[] take_choose = {mActivity.getString(R.string.take_picture),mActivity.getString(R.string.choose_picture)};
                                DialogUtils.showDoubleSelectButtonDialog(mActivity, take_choose, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Index 0 is the first entry of take_choose, which is
                                        // take; any other index chooses from the gallery.
                                        if (i == 0) {
                                            takePicture();
                                        } else {
                                            chooseFromGallery();
                                        }
                                    }
                                });
                                break;
                            }
                            default:
                                takePicture();
                                break;
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }else if("video_operate".equals(action)){
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallback = callbackContext;
                    try {
                        JSONObject json = new JSONObject(rawArgs);
                        // Same dispatch as picture_operate: 0 records, 1 chooses, 2 asks with a
                        // dialog, and any other value records.
                        int operate = json.getInt("operateType");
                        switch (operate){
                            case TAKE:
                                takeVideo();
                                break;
                            case CHOOSE:
                                chooseVideo();
                                break;
                            case BOTH:
                            String[] take_choose = {mActivity.getString(R.string.take_video),mActivity.getString(R.string.choose_video)};
                            DialogUtils.showDoubleSelectButtonDialog(mActivity, take_choose, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if(i == 0){
                                        takeVideo();
                                    }else{
                                        chooseVideo();
                                    }
                                }
                            });
                            break;
                            default:
                                takeVideo();
                                break;
                        }
                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    @Override
    public void destroy() {
        // Stops the shake listener when the page ends, so no sensor events reach a detector of a
        // destroyed page.
        if (mShakeDetector != null) {
            ((SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(mShakeDetector);
        }
        super.destroy();
    }

    private void chooseFromGallery() {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.setType("image/*");
        startActivityForResult(galleryIntent,REQUEST_CHOOSE_PHOTO);
    }

    private void takePicture() {
        File photoFile = FileUtils.getOutputMediaFile(mActivity,1);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Uri.fromFile gives a file URI of the new file, used as the camera's output target.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        startActivityForResult(intent,REQUEST_TAKE_PHOTO);

        // The result comes back only after this method returns, so mPhotoFile is already set when
        // onActivityResult reads it.
        mPhotoFile = photoFile;
    }

    private void chooseVideo(){
        Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        innerIntent.setType("video/*");

        // Asks for content stored on the device only, since the result has to resolve to a local
        // file path.
        innerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY,true);
        startActivityForResult(innerIntent,REQUEST_CHOOSE_VIDEO);
    }

    private void takeVideo(){
        Intent intent = new Intent(mActivity,RecordVideoActivity.class);
        // RecordVideoActivity returns the recorded file path in EXTRA_VIDEO_PATH, which the
        // REQUEST_TAKE_VIDEO branch reads.
        startActivityForResult(intent,REQUEST_TAKE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch copies and clears the pending state before checking resultCode, so a
        // cancelled result also drops the callback, with no reply to the page.
        if (requestCode == REQUEST_CHOOSE_PHOTO) {

            final CallbackContext chooseCallback = mCallback;
            mCallback = null;
            // get uploadImage path
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();

                // PathUtils turns the picked content URI into a file path for compression and
                // upload.
                String imagePath = PathUtils.getPath(mActivity, uri);
                UploadUtils.compressAndUploadPic(mActivity,chooseCallback,imagePath);
            }
        } else if(requestCode==REQUEST_RECORD_AUDIO){
            final CallbackContext recordAudioCallback = mCallback;
            mCallback = null;
            if (resultCode == Activity.RESULT_OK) {
                String audioPath = data.getStringExtra(RecordAudioActivity.EXTRA_AUDIO_PATH);
                UploadUtils.uploadAudio(mActivity,recordAudioCallback,audioPath);
            }
        } else if (requestCode == REQUEST_TAKE_PHOTO) {

            final CallbackContext takePhotoCallback = mCallback;
            // The photo file is copied and cleared together with the callback, so the next
            // takePicture starts from empty state.
            final File photoFile = mPhotoFile;
            mCallback = null;
            mPhotoFile = null;
            if (resultCode == Activity.RESULT_OK) {
                UploadUtils.compressAndUploadPic(mActivity,takePhotoCallback,photoFile.getAbsolutePath());
            }
        } else if(requestCode == REQUEST_TAKE_VIDEO){
            final CallbackContext takeVideoCallback = mCallback;
            mCallback = null;
            if(resultCode == Activity.RESULT_OK){
                String videoPath = data.getStringExtra(RecordVideoActivity.EXTRA_VIDEO_PATH);
                UploadUtils.uploadVideo(mActivity,takeVideoCallback,videoPath);
            }
        } else if(requestCode == REQUEST_CHOOSE_VIDEO){
            final CallbackContext chooseVideoCallback = mCallback;
            mCallback = null;
            if(resultCode == Activity.RESULT_OK){
                Uri uri = data.getData();
                String path = PathUtils.getPath(mActivity, uri);

                File file = new File(path);

                // Only .mp4 files of at most 30 * 1024 * 1024 = 31,457,280 bytes are uploaded; a
                // rejected file shows a toast and the callback gets no answer.
                if(!path.endsWith(".mp4")){
                    ToastUtils.showMessage(mActivity,mActivity.getString(R.string.unsupported_video));
                }else if(file.length() > 30 * 1024 * 1024){
                    ToastUtils.showMessage(mActivity,mActivity.getString(R.string.too_large_video));
                }else {
                    UploadUtils.uploadVideo(mActivity, chooseVideoCallback, path);
                }
            }
        }
    }
}
