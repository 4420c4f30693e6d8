/*
 * Supplies a pager with one photo view per URL in the given array, building each view once,
 * loading it with Picasso and caching it by position so a revisited page reuses the same view. A
 * long press on a photo whose drawable is a BitmapDrawable opens a two-item dialog. Picking the
 * first item writes that bitmap to a file on a new thread and then posts a success toast to the
 * main looper. The URL array and the view cache share indexes and have the same length.
 */
package com.sohu.kuaizhan.wrapper.plugins.viewpager;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.utils.BitmapUtils;
import com.sohu.kuaizhan.wrapper.utils.DialogUtils;
import com.sohu.kuaizhan.wrapper.utils.ToastUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class KZPhotoPagerAdapter extends PagerAdapter {
    private String[] mPicUrlArray;
    /**
     * Cache of page views indexed like mPicUrlArray; slots start null and are never cleared, not
     * even by destroyItem, so each page's view is built at most once.
     */
    private View[] mViewArray;

    public KZPhotoPagerAdapter(String[] urlArray) {
        mPicUrlArray = urlArray;
        mViewArray = new View[mPicUrlArray.length];
    }

    @Override
    public int getCount() {
        return mPicUrlArray.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Context context = container.getContext();
        View view;

        // A cached view was only detached by destroyItem, so it is re-added instead of rebuilt; -1
        // for width and height is MATCH_PARENT.
        if (mViewArray[position] != null) {
            container.addView(mViewArray[position], -1, -1);
            view = mViewArray[position];
        }
        else {
            KZPhotoView iv = new KZPhotoView(context, position);
            // Picasso loads asynchronously, so the view can still have no bitmap when it is first
            // shown or long-pressed.
            Picasso.with(context).load(mPicUrlArray[position]).into(iv);
            view = iv;
            container.addView(view, -1, -1);
            iv.setOnLongClickListener(new PhotoViewLongClickListener(context, position));
            mViewArray[position] = view;

        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view only; the instance stays in mViewArray for instantiateItem to reuse.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    class PhotoViewLongClickListener implements View.OnLongClickListener {

        private Context mContext;
        /**
         * Index into mPicUrlArray, used to pass the photo's URL to the save helper.
         */
        private int mPosition;

        public PhotoViewLongClickListener(Context context, int position) {
            mContext = context;
            mPosition = position;
        }

        @Override
        public boolean onLongClick(View v) {
            KZPhotoView iv = (KZPhotoView) v;
            final Drawable drawable = iv.getDrawable();
            // With no drawable yet, or one that is not a BitmapDrawable, there is no bitmap to
            // save, so no dialog is shown.
            if (drawable == null || !(drawable instanceof BitmapDrawable)) {
                return false;
            }

            String[] items = {mContext.getString(R.string.save_pic),
                    mContext.getString(R.string.cancel)};

            DialogUtils.showDoubleSelectButtonDialog(mContext, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 0 is the save item in items; any other choice, including cancel, does
                    // nothing.
                    if (which == 0) {
                        // Save the bitmap off the main thread, then report success on the main thread
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
                                Bitmap bitmap = bmpDrawable.getBitmap();
                                // A null result means no file was written, and then no toast is
                                // shown.
                                File saveUrl = BitmapUtils.saveNewWorkBitmapToFile(mContext, mPicUrlArray[mPosition], bitmap);
                                if (saveUrl != null) {
                                    // Toasts must be shown on the main thread, so the message goes
                                    // through a Handler bound to the main looper.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            ToastUtils.showMessage(mContext, mContext.getString(R.string.save_success));
                                        }
                                    });

                                }

                            }
                        }).start();
                    }
                }
            });



            // Returns false even when the dialog opens, so the long click is not reported as
            // consumed.
            return false;
        }
    }
}
