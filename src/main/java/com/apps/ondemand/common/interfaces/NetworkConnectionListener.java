package com.apps.ondemand.common.interfaces;

/**
 * Implemented by screens that can tell whether the device is online.
 */
public interface NetworkConnectionListener {

    boolean isConnected();
}
