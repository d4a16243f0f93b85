// Stand-in for com.lb.library.ToastUtils from the maker's utility library (not available). Callers
// used several names (show, showToast, showText, showToastText, showNotice, showMessage); they all
// use show now.
package com.lb.library;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Shows short toasts from any thread; the toast itself is always made on the main thread. */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    /** Shows the text of a string resource for the given duration (a Toast length). */
    public static void show(Context context, int resId, final int duration) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String text = context.getString(resId);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, text, duration).show();
            }
        });
    }

    public static void show(Context context, final String text) {
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
