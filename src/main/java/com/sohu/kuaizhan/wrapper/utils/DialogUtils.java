/*
 * Builds and shows alert dialogs and an image notice dialog, and returns each one already shown so
 * callers can dismiss it later. The notice dialog reads the notice type to decide whether the user
 * may cancel it and which close button to use.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.sohu.kuaizhan.wrapper.R;
import com.sohu.kuaizhan.wrapper.sdk.model.Notice;

public class DialogUtils {

    /**
     * Each of the two buttons calls its own listener, and AlertDialog dismisses itself after
     * either is pressed.
     */
    public static AlertDialog showDoubleButtonDialog(Context context, String title, String message, String positive,
                                                     String negative, DialogInterface.OnClickListener onPositive,
                                                     DialogInterface.OnClickListener onNegative) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive, onPositive).setNegativeButton(negative, onNegative).show();
    }

    public static AlertDialog showSingleButtonDialog(Context context, String title, String message, String button,
                                                     DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(button, listener).show();
    }

    /** 两项选择, which 为选中项的下标 */
    public static AlertDialog showDoubleSelectButtonDialog(Context context, String[] items,
                                                           DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context).setItems(items, listener).show();
    }

    /** 公告图片, 按 notice_type 放关闭按钮; 点击图片回调 onImageClick 并关闭 */
    public static Dialog showNoticeDialog(Activity activity, Bitmap bitmap, Notice notice,
                                          final View.OnClickListener onImageClick) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        // Must run before setContentView, since window features can't be requested once content is
        // set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_notice);
        // Only NO_CLOSE notices ignore the back key and outside taps.
        dialog.setCancelable(notice.type != Notice.NO_CLOSE);
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_notice);
        image.setImageBitmap(bitmap);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onImageClick.onClick(v);
            }
        });
        // RIGHT_CLOSE uses the right-hand close view. Every other type uses the top one, which
        // NO_CLOSE then hides.
        View close = dialog.findViewById(notice.type == Notice.RIGHT_CLOSE ? R.id.iv_close_right : R.id.iv_close_top);
        close.setVisibility(notice.type == Notice.NO_CLOSE ? View.GONE : View.VISIBLE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
