/*
 * Starts uploads of a picture, audio or video file for the web page and passes the returned URL to
 * the page's JavaScript callback. The three public helpers wrap a CallbackContext in a
 * KZUploadTask.Callback and pass the task class to doUpload. doUpload shows a loading dialog,
 * builds the task by reflection, derives the upload endpoint from the activity's current page and
 * runs the task. The dialog is dismissed on either outcome. Failures only show a toast and leave
 * the JavaScript callback unanswered.
 */
package org.apache.cordova.plugins.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.sohu.kuaizhan.wrapper.activity.KZWebActivity;
import com.sohu.kuaizhan.wrapper.utils.LoadingUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;

import java.lang.reflect.Constructor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.plugins.sdk.task.KZUploadTask;

public class UploadUtils {

    public static <T extends KZUploadTask> void doUpload(final KZWebActivity activity, final KZUploadTask.Callback callback, final String filePath, Class<T> clazz) {
        final Dialog dialog = LoadingUtils.createUploadDialog(activity);
        // Wraps the caller's callback so the dialog is dismissed before either outcome is passed
        // on.
        KZUploadTask.Callback kzCallback = new KZUploadTask.Callback() {
            @Override
            public void onSuccess(String url) {
                dialog.dismiss();
                callback.onSuccess(url);
            }

            @Override
            public void onFailure() {
                dialog.dismiss();
                callback.onFailure();
            }
        };

        try {
            // Needs a public (Activity, Callback) constructor; each nested task class has one, and
            // a class without it ends in onFailure.
            Constructor<T> constructor = clazz.getConstructor(Activity.class, KZUploadTask.Callback.class);
            final T task = constructor.newInstance(activity, kzCallback);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(false) lets doInBackground finish, but AsyncTask then skips
                    // onPostExecute, so neither callback runs after the dialog is cancelled.
                    task.cancel(false);
                }
            });
            dialog.show();
            Uri pageUri = Uri.parse(activity.getUrl());
            String host = pageUri.getHost();
            // A page on https keeps https, and any other or missing scheme gives http. The path
            // /club/apiv1/me/upload is added to the page's host.
            String scheme = "https".equalsIgnoreCase(pageUri.getScheme()) ? "https" : "http";
            String serverUrl = scheme + "://" + host + "/club/apiv1/me/upload";

            // A page URL with no host fails before any request is made, and the dialog is
            // dismissed through kzCallback.
            if (host != null) {
                task.execute(filePath, serverUrl);
            } else {
                kzCallback.onFailure();
            }
        } catch (Exception e) {
            // Any reflection or URL error also ends as onFailure, which closes the dialog.
            kzCallback.onFailure();
        }
    }

    public static void compressAndUploadPic(final KZWebActivity activity, final CallbackContext callbackContext, final String imagePath) {
        doUpload(activity, new KZUploadTask.Callback() {
            @Override
            public void onSuccess(String url) {
                callbackContext.success(url);
            }

            @Override
            public void onFailure() {
                ToastUtils.showMessage(activity, "图片上传失败!");
            }
        }, imagePath, KZUploadTask.CompressAndUploadPicTask.class);
    }

    public static void uploadAudio(final KZWebActivity activity, final CallbackContext callbackContext, final String audioPath) {
        doUpload(activity, new KZUploadTask.Callback() {
            @Override
            public void onSuccess(String url) {
                // The audio and video helpers accept a null CallbackContext and then only upload.
                if (callbackContext != null) {
                    callbackContext.success(url);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showMessage(activity, "音频上传失败!");
            }
        }, audioPath, KZUploadTask.UploadAudioTask.class);
    }

    public static void uploadVideo(final KZWebActivity activity, final CallbackContext callbackContext, final String videoPath) {
        doUpload(activity, new KZUploadTask.Callback() {
            @Override
            public void onSuccess(String url) {
                if (callbackContext != null) {
                    callbackContext.success(url);
                }
            }

            @Override
            public void onFailure() {
                ToastUtils.showMessage(activity, "视频上传失败!");
            }
        }, videoPath, KZUploadTask.UploadVideoTask.class);
    }
}
