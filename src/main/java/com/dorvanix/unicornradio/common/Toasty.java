package com.dorvanix.unicornradio.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dorvanix.unicornradio.assets.AppController;

public class Toasty {

    /**
     * Shows a short toast with the application context; callable from any thread.
     * @param message text to show
     */
    public static void showToast(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppController.getInstance(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
