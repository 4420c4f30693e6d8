/*
 * Background tasks that upload one local file as a multipart form and hand the URL the server
 * returns to a Callback. Each subclass reads params[0] as the file path and params[1] as the
 * upload URL. It calls the shared doUpload with its MIME type and response model class, and
 * returns the model's data field, or null when the request failed or data is empty. onPostExecute
 * runs on the main thread and turns that result into onSuccess or onFailure. The picture task
 * first writes a thumbnail into a compress folder under the cache directory, and uploads the
 * original file when that step fails.
 */
package org.apache.cordova.plugins.sdk.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.sdk.model.Audio;
import com.sohu.kuaizhan.wrapper.sdk.model.Picture;
import com.sohu.kuaizhan.wrapper.sdk.model.Video;
import com.sohu.kuaizhan.wrapper.statistics.CrashHandler;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.LogUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The String result is the uploaded file's URL, or null on any failure.
 */
public abstract class KZUploadTask extends AsyncTask<String, Integer, String> {

    /**
     * May be null, in which case onPostExecute drops the result.
     */
    protected Callback mCallback;
    /**
     * Supplies the cache directory and the context for crash reporting.
     */
    protected Activity mActivity;

    public KZUploadTask(Activity activity, Callback callback) {
        this.mCallback = callback;
        this.mActivity = activity;
    }

    public interface Callback {
        void onSuccess(String url);

        void onFailure();
    }

    public static class CompressAndUploadPicTask extends KZUploadTask {

        public CompressAndUploadPicTask(Activity activity, Callback callback) {
            super(activity, callback);
        }

        @Override
        protected String doInBackground(String... params) {
            String src = params[0];
            String serverUrl = params[1];
            LogUtils.d("src:" + src);
            File srcFile = new File(src);

            // The thumbnail keeps the source's file name. For example, a source ending in a.jpg
            // becomes cacheDir/compress/a.jpg, so a later picture with the same name overwrites
            // it.
            String dstDir = mActivity.getCacheDir().getAbsolutePath() + File.separator + "compress";
            String dstPath = dstDir + File.separator + srcFile.getName();
            File dstDirFile = new File(dstDir);
            //当目录不存在时，创建失败返回原文件路径, 不压缩
            if (!dstDirFile.exists()) {
                // When the folder can't be created, dstPath is set back to src, and the equality
                // check below then skips compression.
                if (!dstDirFile.mkdirs()) {
                    dstPath = src;
                }
            }

            try {
                // Equality with src is the only signal that compression was skipped.
                if (!dstPath.equals(src)) {
                    BitmapUtils.getThumbnail(src, dstPath);
                }
            } catch (Exception e) {
                // Any thumbnail error is reported but not fatal: the original file is uploaded
                // instead.
                CrashHandler.getInstance(mActivity).handleException(e, true, false);
                dstPath = src;
            }

            File uploadFile = new File(dstPath);
            LogUtils.d("dst:" + dstPath);
            Picture picture = doUpload(mActivity, uploadFile, serverUrl, "image/*", Picture.class);

            if (picture != null) {
                LogUtils.d(picture.toString());
            }

            // An empty data field counts as a failure, so onPostExecute calls onFailure rather
            // than passing an empty URL on.
            return (picture != null && !TextUtils.isEmpty(picture.data)) ? picture.data : null;
        }

        @Override
        protected void onPostExecute(String url) {
            if (mCallback != null) {
                if (url != null) {
                    mCallback.onSuccess(url);
                } else {
                    mCallback.onFailure();
                }
            }
        }
    }

    public static class UploadVideoTask extends KZUploadTask {

        public UploadVideoTask(Activity activity, Callback callback) {
            super(activity, callback);
        }

        @Override
        protected String doInBackground(String... params) {
            File uploadFile = new File(params[0]);
            String serverUrl = params[1];
            Video video = doUpload(mActivity, uploadFile, serverUrl, "video/*", Video.class);

            if (video != null) {
                LogUtils.d(video.data);
            }

            return (video != null && !TextUtils.isEmpty(video.data)) ? video.data : null;
        }

        @Override
        protected void onPostExecute(String url) {
            if (mCallback != null) {
                if (url != null) {
                    mCallback.onSuccess(url);
                } else {
                    mCallback.onFailure();
                }
            }
        }
    }

    public static class UploadAudioTask extends KZUploadTask {

        public UploadAudioTask(Activity activity, Callback callback) {
            super(activity, callback);
        }

        @Override
        protected String doInBackground(String... params) {
            String serverUrl = params[1];
            File uploadFile = new File(params[0]);
            Audio audio = doUpload(mActivity, uploadFile, serverUrl, "audio/*", Audio.class);

            if (audio != null) {
                LogUtils.d(audio.data);
            }

            return (audio != null && !TextUtils.isEmpty(audio.data)) ? audio.data : null;
        }

        @Override
        protected void onPostExecute(String url) {
            if (mCallback != null) {
                if (url != null) {
                    mCallback.onSuccess(url);
                } else {
                    mCallback.onFailure();
                }
            }
        }
    }

    /**
     * Posts the file as the single form part "file", named after the file, and parses the UTF-8
     * response body as JSON into clazz. The call blocks on execute, so it is only made from
     * doInBackground. I/O and JSON errors are reported to the crash handler and yield null.
     */
    private static <T> T doUpload(Activity activity, File uploadFile, String serverUrl, String mimeType, Class<T> clazz) {
        RequestBody body = RequestBody.create(MediaType.parse(mimeType), uploadFile);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", uploadFile.getName(), body)
                .build();

        Response response;
        T t;
        Gson gson = new Gson();
        try {
            OkHttpClient client = new OkHttpClient();
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(serverUrl).post(requestBody);
            // The access token is sent as a cookie only when the application holds a non-empty
            // one; otherwise the request carries no Cookie header.
            if (!TextUtils.isEmpty(KZApplication.getInstance().getAccontRequestToken())) {
                requestBuilder.addHeader("Cookie", "access_token=" + KZApplication.getInstance().getAccontRequestToken());
            }
            response = client.newCall(requestBuilder.build()).execute();
            t = gson.getAdapter(clazz).fromJson(new String(response.body().bytes(), "utf-8"));
        } catch (IOException | JsonParseException e) {
            t = null;
            CrashHandler.getInstance(activity).handleException(e, true, false);
            e.printStackTrace();
        }
        return t;
    }
}
