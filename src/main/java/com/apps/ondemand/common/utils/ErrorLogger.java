package com.apps.ondemand.common.utils;

import android.util.Log;

/**
 * Writes to the log only; nothing here is shown to the user.
 */
public final class ErrorLogger {

    private static final String TAG = "ErrorLogger";

    private ErrorLogger() {
    }

    public static void log(Exception e) {
        log(true, e);
    }

    /**
     * With withStackTrace false only the exception's text is logged.
     */
    public static void log(boolean withStackTrace, Exception e) {
        Log.e(TAG, e.toString(), withStackTrace ? e : null);
    }

    public static void logMessage(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
