package com.google.android.gms.common;

/**
 * Stand-in for Play services' ConnectionResult, the reason a GoogleApiClient failed to connect.
 * The stand-in client always connects, so none is ever made.
 */
public final class ConnectionResult {

    private ConnectionResult() {
    }
}
