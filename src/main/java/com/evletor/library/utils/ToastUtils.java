/*
 * Shows a short toast from any thread and ignores a null context or message.
 */
package com.evletor.library.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    public static void Toast(final Context context, final String msg) {
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        } else {
            // On another thread, the call is posted to the main looper and re-enters Toast, which
            // then takes the first branch.
            new Handler(Looper.getMainLooper()).post(() -> Toast(context, msg));
        }
    }
}
