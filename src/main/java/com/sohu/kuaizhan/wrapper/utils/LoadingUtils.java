/*
 * Builds loading dialogs and keeps the refresh spinner's configuration in an on-disk cache named
 * "loading". fetchLoadingInfo asks the server for the site's loading info. A result of any type
 * except 1 is stored directly as JSON. A type 1 result first has its image downloaded into the
 * cache directory by LoadingGifTask, and it is stored with its local path only if that download
 * succeeds. createRefreshDialog later reads the stored record: type 2 means no dialog, type 1
 * shows the downloaded GIF, and other types keep the layout's default.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.ResultCallback;
import com.sohu.kuaizhan.wrapper.sdk.api.FSApi;
import com.sohu.kuaizhan.wrapper.sdk.model.LoadingInfo;
import com.sohu.kuaizhan.wrapper.sdk.service.ApplicationService;

import java.io.File;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;

public class LoadingUtils {

    /**
     * Created lazily on the first getCache call, using the context passed at that point; contexts
     * passed to later calls are ignored.
     */
    private static ACache mCache;

    /**
     * The unit serialized into the cache. localPath is filled only for records produced by
     * LoadingGifTask.
     */
    public static class LoadingInfoWrapper {
        LoadingInfo loadingInfo;
        String localPath;
    }

    public static ACache getCache(Context context) {
        if (mCache != null) {
            return mCache;
        }
        else {
            mCache = ACache.get(context, "loading");
            return mCache;
        }
    }

    /**
     * Builds a 105 dp square dialog with a visible message line. The overridden show() sets the
     * upload text every time the dialog is shown.
     */
    public static Dialog createUploadDialog(Context context) {
        View dialogView = View.inflate(context, R.layout.loading_layout, null);
        final TextView loadingMessage = (TextView)dialogView.findViewById(R.id.loading_message);
        loadingMessage.setVisibility(View.VISIBLE);

        Dialog dialog = new Dialog(context, R.style.dialog) {
            @Override
            public void show() {
                loadingMessage.setText("正在上传");
                super.show();
            }
        };
        int size = DisplayUtil.dip2px(context, 105);
        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(size, size));

        return dialog;
    }

    /**
     * Returns null when the stored record has type 2, so callers must handle a missing dialog.
     * Otherwise it returns an 85 dp square dialog whose cancelability follows the argument.
     */
    public static Dialog createRefreshDialog(Context context, boolean cancelable) {

        LoadingInfoWrapper loadingInfoWrapper = getLoadingInfo();
        if (loadingInfoWrapper != null && loadingInfoWrapper.loadingInfo.type == 2) {
            // no showing
            return null;

        } else {
            Dialog dialog = new Dialog(context, R.style.dialog);
            dialog.setCancelable(cancelable);
            View dialogView = View.inflate(context, R.layout.loading_layout, null);
            dialogView.findViewById(R.id.loading_message).setVisibility(View.GONE);
            GifImageView gifImageView = (GifImageView)dialogView.findViewById(R.id.gif_loading);
            if (loadingInfoWrapper != null && loadingInfoWrapper.loadingInfo != null && loadingInfoWrapper.loadingInfo.type == 1) {
                try {

                    // background drawable should be removed
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        dialogView.setBackground(null);
                    } else {
                        dialogView.setBackgroundDrawable(null);
                    }

                    // Reads the file saved by LoadingGifTask. If it cannot be opened, the
                    // IOException is caught and the view keeps whatever image the layout gives it.
                    GifDrawable gifDrawable = new GifDrawable(new File(loadingInfoWrapper.localPath));
                    gifImageView.setImageDrawable(gifDrawable);
                } catch (IOException e) {

                }

            }

            int size = DisplayUtil.dip2px(context, 85);
            dialog.setContentView(dialogView, new ViewGroup.LayoutParams(size, size));
            return dialog;
        }

    }

    public static LoadingInfoWrapper getLoadingInfo() {
        return getLoadingInfoFromStore();
    }

    public static void fetchLoadingInfo() {
        ApplicationService applicationService = FSApi.getHttpClient().getService(ApplicationService.class);
        Call<LoadingInfo> call = applicationService.getLoadingInfo(KZApplication.getInstance().getSiteId());
        call.enqueue(new ResultCallback<LoadingInfo>() {
            @Override
            public void onSuccess(LoadingInfo data) {
                if (data.type != 1) {
                    LoadingInfoWrapper infoWrapper = new LoadingInfoWrapper();
                    infoWrapper.loadingInfo = data;
                    putLoadingInfoToStore(infoWrapper);
                } else { // gif
                    // A GIF record is stored only after its download finishes, so until then
                    // getLoadingInfo keeps returning the previous record.
                    new LoadingGifTask().execute(data);
                }
            }
        });

    }


    /**
     * Downloads the pic URL into cacheDir/loading.gif, overwriting any earlier download, and
     * returns a wrapper holding that file's absolute path. A null info, an empty pic, a non-200
     * response or any exception gives null.
     */
    private static class LoadingGifTask extends AsyncTask<LoadingInfo, Void, LoadingInfoWrapper> {

        @Override
        protected LoadingInfoWrapper doInBackground(LoadingInfo... params) {

            if (params[0] == null || TextUtils.isEmpty(params[0].pic)) return null;

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder()
                    .url(params[0].pic)
                    .build();

            try {
                Response response = client.newCall(request).execute();
                if (response.code() == 200) {

                    File toFile = new File(KZApplication.getInstance().getCacheDir(), "loading.gif");
                    BufferedSink sink = Okio.buffer(Okio.sink(toFile));
                    sink.writeAll(response.body().source());
                    sink.close();

                    LoadingInfoWrapper infoWrapper = new LoadingInfoWrapper();
                    infoWrapper.loadingInfo = params[0];
                    infoWrapper.localPath = toFile.getAbsolutePath();
                    return infoWrapper;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * AsyncTask runs this on the main thread after the download. A null result leaves the
         * stored record unchanged.
         */
        @Override
        protected void onPostExecute(LoadingInfoWrapper s) {
            super.onPostExecute(s);
            if (s != null) {
                putLoadingInfoToStore(s);
            }
        }
    }

    /**
     * Overwrites the single "loading_info" entry, so only the latest record is kept.
     */
    private static void putLoadingInfoToStore(LoadingInfoWrapper loadingInfoWrapper) {
        Gson gson = new Gson();
        getCache(KZApplication.getInstance()).put("loading_info", gson.toJson(loadingInfoWrapper));
    }

    /**
     * Returns null when nothing is stored or when the Gson adapter throws an IOException while
     * parsing.
     */
    public static LoadingInfoWrapper getLoadingInfoFromStore() {
        String json = getCache(KZApplication.getInstance()).getAsString("loading_info");
        if (json == null) {
            return null;
        } else {
            Gson gson = new Gson();
            try {
                LoadingInfoWrapper loadingInfoWrapper = gson.getAdapter(LoadingInfoWrapper.class).fromJson(json);
                return loadingInfoWrapper;
            } catch (IOException e) {
                return null;
            }
        }
    }
}
