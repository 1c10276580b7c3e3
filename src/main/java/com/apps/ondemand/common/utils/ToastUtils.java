/*
 * Shows a short message either as a platform Toast tied to a context or as a Snackbar anchored on
 * a view, with the caller's duration.
 */
package com.apps.ondemand.common.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;

public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(Context context, String message, int duration) {
        // The duration goes unchanged to Toast.makeText, which takes Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        Toast.makeText(context, message, duration).show();
    }

    /**
     * The duration is a Snackbar one, e.g. -1 for Snackbar.LENGTH_SHORT.
     */
    public static void showSnackbar(View view, String message, int duration) {
        Snackbar.make(view, message, duration).show();
    }
}
