package com.apps.ondemand.common.interfaces;

import com.apps.ondemand.common.network.ApiResponse;

/**
 * Receives the result of an ApiTask on the main thread. It extends NetworkConnectionListener so
 * that every callback can also say whether the device is online.
 */
public interface NetworkCallback extends NetworkConnectionListener {

    /**
     * Called for every finished request, whatever its HTTP status.
     */
    void onResponse(ApiResponse response);

    /**
     * Called instead of onResponse when the user dismissed the loading dialog.
     */
    void onCancelled(ApiResponse response);
}
