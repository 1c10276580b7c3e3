package com.apps.ondemand.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /**
     * True when the active network is connected, or with connectedOnly false also while it is
     * still connecting.
     */
    public static boolean isNetworkAvailable(Context context, boolean connectedOnly) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && (connectedOnly ? info.isConnected() : info.isConnectedOrConnecting());
    }
}
