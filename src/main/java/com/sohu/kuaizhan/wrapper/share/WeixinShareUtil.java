/*
 * Builds a webpage share message for Weixin and sends it through a shared IWXAPI client, with a
 * thumbnail downscaled toward 150 pixels and recompressed until it is below 33 KiB. register must
 * run first: it stores the context and creates the static client that share and the Picasso
 * callbacks use. share picks the chat or timeline scene. It then either loads a remote http/https
 * image through Picasso and sends from the callback, or uses the bundled icon and sends at once.
 * bmpToByteArray and calculateInSampleSize do the image shrinking.
 */
package com.sohu.kuaizhan.wrapper.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.sohu.kuaizhan.wrapper.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Utility to share contents to Weixin's Friendship Circle or friends.
 */
public class WeixinShareUtil {
    /**
     * Static, so every instance shares the client from the most recent register call.
     */
    public static IWXAPI mWeixinApi;

    /**
     * Holds the pending Picasso target strongly, since Picasso keeps only a weak reference to
     * targets and the callback could otherwise be collected before it fires. It is cleared in
     * either callback.
     */
    Target mTarget;
    Context mContext;

    /**
     * Requested edge length in pixels used for thumbnail sampling.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Convert bitmap to binary data as specified format.
     */
    public static byte[] bmpToByteArray(Bitmap bmp) {
        // Re-encodes the bitmap as PNG so the bytes can be decoded again with a sample size.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        ByteArrayInputStream inputStream = new ByteArrayInputStream(baos.toByteArray());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; those
        // values feed calculateInSampleSize.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        options.inSampleSize = calculateInSampleSize(options, THUMB_SIZE, THUMB_SIZE);
        options.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, options);

        baos.reset();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        // Uses integer division, so the loop runs while the PNG is 33792 bytes or more. Each pass
        // doubles inSampleSize and decodes again, while a 20000-byte result stops at once.
        while (baos.toByteArray().length / 1024 > 32) {
            options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;

            // Rewinds the stream consumed by the bounds decode to position 0, its default mark.
            // Each pass then samples the original PNG rather than the previous result.
            inputStream.reset();
            bmp = BitmapFactory.decodeStream(inputStream, null, options);

            baos.reset();
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        }

        return baos.toByteArray();
    }

    /**
     * Doubles the sample size while both sampled dimensions still exceed the request. For 1200x800
     * and 150x150 the sizes go 1200x800, 600x400, 300x200, then 150x100, where 150 is no longer
     * above 150, so 8 is returned. An image already within the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height;
            final int halfWidth = width;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Register to Weixin.
     */
    public void register(Activity activity, ShareConfig config) {
        this.mContext = activity;
        // Replaces the static client; the same id is used to create and to register it.
        mWeixinApi = WXAPIFactory.createWXAPI(activity, config.weiXinId);
        mWeixinApi.registerApp(config.weiXinId);
    }

    /**
     * Share webpage to Weixin.
     *
     * @param shareType ShareItem.WEIXIN shares to a chat, anything else to the friend circle.
     */
    public void share(final ShareContent shareContent, final int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.url;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareContent.title;
        msg.description = shareContent.description;
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only ShareItem.WEIXIN selects the chat scene; MOMENT and any other value go to the
        // timeline.
        req.scene = shareType == ShareItem.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        // Only absolute http or https image urls are fetched. Empty, null or other values fall
        // back to the bundled icon.
        if (!TextUtils.isEmpty(shareContent.imageUrl) && (shareContent.imageUrl.startsWith("http://")
                || shareContent.imageUrl.startsWith("https://"))) {
            mTarget = new Target() {

                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    msg.thumbData = bmpToByteArray(bitmap);
                    mWeixinApi.sendReq(req);
                    mTarget = null;
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {
                    mTarget = null;
                    msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable
                            .icon));
                    mWeixinApi.sendReq(req);
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };

            // On this path sending happens later in the target callbacks, so share returns before
            // the request is sent.
            Picasso.with(mContext).load(shareContent.imageUrl).into(mTarget);
        } else {
            msg.thumbData = bmpToByteArray(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon));
            mWeixinApi.sendReq(req);
        }

    }

    private String buildTransaction(final String type) {
        // The millisecond suffix makes the transaction id vary per call, for example "webpage"
        // followed by the current count. A null type gives just the count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
