/*
 * Shows toasts with a custom layout and keeps at most one on screen: the toast held in the static
 * field is cancelled before the next one is created.
 */
package com.sohu.kuaizhan.wrapper.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.kuaizhan.wrapper.KZApplication;
import com.sohu.kuaizhan.wrapper.R;

public class ToastUtils {

    /**
     * The last toast shown, kept so that the next call can cancel it.
     */
    private static Toast toast;

    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    /**
     * The resource id is resolved through the given context, so this overload needs a non-null
     * context, unlike the String overload.
     */
    public static void showMessage(Context context, int resId, int duration) {
        String message = context.getResources().getString(resId);
        showMessage(context, message, duration);
    }

    public static void showMessage(Context context, String message, int duration) {

        // A null context falls back to the application context so that inflation and makeText
        // still work.
        if (context == null) {
            context = KZApplication.getInstance().getApplicationContext();
        }

        View vToast = LayoutInflater.from(context).inflate(R.layout.toast, null);
        TextView textView = (TextView)vToast.findViewById(R.id.tv_toast);

        if (toast != null) {
            toast.cancel();
        }

        // makeText creates the toast, and setView then replaces its default view; the message is
        // shown through the custom TextView.
        toast = Toast.makeText(context, message, duration);
        toast.setView(vToast);
        textView.setText(message);
        toast.show();

    }

}
