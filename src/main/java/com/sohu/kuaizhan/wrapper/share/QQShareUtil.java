/*
 * Shares content to QQ and Qzone through the Tencent SDK, and register must run first because both
 * share methods use the instance it stores. shareToQQ needs a local image file. It downloads an
 * http or https image with Picasso, or falls back to the bundled icon, writes the bitmap as a PNG
 * into a share folder on external storage through getImagePath, and then sends the share.
 * shareToQZone passes the image URL straight through without downloading. BaseUiListener is a
 * standalone callback that reports results with toasts.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.sohu.kuaizhan.wrapper.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class QQShareUtil {

    /**
     * A subfolder under the external storage root. getImagePath deletes the files in it before
     * each write, so earlier share images are removed.
     */
    private static String SHARE_DIR = "share";
    /**
     * Set by register and read by both share methods, so calling a share method before register
     * fails.
     */
    Tencent mTencentApi;
    /**
     * Holds a strong reference to the pending Picasso target. Picasso keeps targets only weakly,
     * so without this field the anonymous Target could be collected before the image arrives, and
     * the share would never be sent. It is cleared once a load finishes.
     */
    Target mTarget;

    /**
     * Creates the Tencent instance from the config's qqId, keeps it for later shares, and also
     * returns it to the caller.
     */
    public Tencent register(Context activity, ShareConfig config) {
        mTencentApi = Tencent.createInstance(config.qqId, activity);
        return mTencentApi;
    }

    public void shareToQQ(final Activity activity, ShareContent shareContent) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", shareContent.title);
        params.putString("summary", shareContent.description);
        params.putString("targetUrl", shareContent.url);
        // Only absolute http or https URLs are fetched. A null, empty or other-scheme imageUrl
        // goes to the else branch and uses the app icon instead.
        if (!TextUtils.isEmpty(shareContent.imageUrl)&& ((shareContent.imageUrl.startsWith("http://")) || shareContent.imageUrl.startsWith("https://"))) {
            mTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    // If saving fails, getImagePath returns null, and that null path is still put
                    // into the bundle before sharing.
                    String localUrl = getImagePath(activity, bitmap);
                    params.putString("imageLocalUrl", localUrl);
                    // The listener methods are empty, so success, error and cancel give no
                    // feedback.
                    mTencentApi.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {

                        }

                        @Override
                        public void onError(UiError uiError) {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    // The reference is dropped only after the share has been started.
                    mTarget = null;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    // When the download fails, the share still goes ahead, using the bundled icon
                    // in place of the remote image.
                    mTarget = null;
                    String localUrl = getImagePath(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
                    params.putString("imageLocalUrl", localUrl);
                    mTencentApi.shareToQQ(activity, params, new IUiListener() {
                        @Override
                        public void onComplete(Object o) {
                        }

                        @Override
                        public void onError(UiError uiError) {
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // Starts an asynchronous load. The share happens later in a Target callback, so this
            // method returns before anything is sent.
            Picasso.with(activity).load(shareContent.imageUrl).into(mTarget);

        } else {
            // No usable URL: the icon resource is decoded and saved synchronously, and the share
            // is sent at once.
            String localUrl = getImagePath(activity, BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon));
            params.putString("imageLocalUrl", localUrl);
            mTencentApi.shareToQQ(activity, params, new IUiListener() {
                @Override
                public void onComplete(Object o) {
                }

                @Override
                public void onError(UiError uiError) {
                }

                @Override
                public void onCancel() {
                }
            });
        }

    }


    /**
     * Qzone shares take remote image URLs directly, so nothing is downloaded or written. imageUrl
     * is added with no scheme check, and with no image the list is sent empty. The null listener
     * means no result is reported back.
     */
    public void shareToQZone(final Activity activity, ShareContent shareContent) {

        final Bundle params = new Bundle();
        params.putString("title", shareContent.title);
        params.putString("summary", shareContent.description);
        params.putString("targetUrl", shareContent.url);

        ArrayList<String> imageUrls = new ArrayList<String>();
        if (!TextUtils.isEmpty(shareContent.imageUrl)) {
            imageUrls.add(shareContent.imageUrl);
        }
        params.putStringArrayList("imageUrl", imageUrls);
        mTencentApi.shareToQzone(activity, params, null);

    }

    /**
     * Returns the absolute path of a new PNG copy of bitmap, or null when bitmap is null or
     * writing fails. Files are named from the current milliseconds, so a clock reading of 1234
     * gives 1234_logo.png.
     */
    private String getImagePath(Context activity, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        String fileUrl = null;
        String shareDirUrl = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + SHARE_DIR;
        File file = new File(shareDirUrl);
        // An existing directory has its entries deleted one by one. If the path exists but is a
        // plain file, nothing is deleted or created, and opening the output stream later throws,
        // so the method returns null.
        if(file.exists()) {
            if(file.isDirectory()) {
                File[] files = file.listFiles();
                if(files != null && files.length > 0) {
                    for(int i=0; i<files.length; i++) {
                        files[i].delete();
                    }
                }
            }

        } else {
            // mkdir creates only the last path level and its result is not checked. A failure
            // shows up later as an exception from FileOutputStream, which is caught below.
            file.mkdir();
        }
        String fileName = System.currentTimeMillis() +"_logo.png";
        file = new File(shareDirUrl, fileName);

        // The bitmap is turned into bytes by WeixinShareUtil.bmpToByteArray and decoded again into
        // imgBit, and imgBit is what gets written.
        byte[] thum = WeixinShareUtil.bmpToByteArray(bitmap);
        BitmapFactory.Options op = new BitmapFactory.Options();
        // A full decode rather than bounds only, so imgBit carries pixel data.
        op.inJustDecodeBounds = false;
        Bitmap imgBit = BitmapFactory.decodeStream(new ByteArrayInputStream(thum),
                null, op);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect.
            imgBit.compress(Bitmap.CompressFormat.PNG, 100, fos);

            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            e.printStackTrace();
            return null;
        }

        fileUrl = file.getAbsolutePath();
        return fileUrl;
    }


    /**
     * Share callback that toasts 分享成功 ("share succeeded") on completion and 分享失败 ("share failed")
     * on error, and does nothing on cancel. The stored Context must be able to show toasts.
     */
    public static class BaseUiListener implements IUiListener {

        Context mContext;

        public BaseUiListener(Context context) {
            mContext = context;
        }

        @Override
        public void onComplete(Object response) {
            Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
        }
    }

}
