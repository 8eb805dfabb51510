/*
 * Shows long toasts from any thread.
 */
package com.landaRen.support.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows on the main thread, whichever thread calls.
     */
    public static void showLong(final Context context, final String text) {
        // On the main thread the toast shows at once; from any other thread it is posted to a new
        // main-looper Handler and shows after this method returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
