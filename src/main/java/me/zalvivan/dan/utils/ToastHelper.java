/*
 * Shows short toasts one at a time. The static currentToast is cancelled before a new one is made,
 * so rapid calls replace each other rather than queue.
 */
package me.zalvivan.dan.utils;

import android.content.Context;
import android.widget.Toast;

import me.zalvivan.dan.mdetect.MyanmarToast;

public class ToastHelper {

    private static Toast currentToast;

    public static void showToast(Context context, String message) {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        currentToast = MyanmarToast.makeToast(context, message, Toast.LENGTH_SHORT);
        currentToast.show();
    }
}
