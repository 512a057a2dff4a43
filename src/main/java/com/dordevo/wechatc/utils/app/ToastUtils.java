package com.dordevo.wechatc.utils.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

/**
 * Toasts and snackbars. Callable from any thread: off the main thread the call is posted to it.
 */
public class ToastUtils {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void showSnackShort(View view, CharSequence message) {
        showSnack(view, message, Snackbar.LENGTH_SHORT);
    }

    /**
     * Stays until the next snackbar on the same screen replaces it.
     */
    public static void showSanckIndefinite(View view, CharSequence message) {
        showSnack(view, message, Snackbar.LENGTH_INDEFINITE);
    }

    private static void show(Context context, final CharSequence message, final int duration) {
        if (context == null) {
            return;
        }
        // The application context outlives the screen that asked for the toast.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message == null ? "" : message, duration).show();
            }
        });
    }

    private static void showSnack(final View view, final CharSequence message, final int duration) {
        if (view == null) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(view, message == null ? "" : message, duration).show();
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN_HANDLER.post(runnable);
        }
    }
}
