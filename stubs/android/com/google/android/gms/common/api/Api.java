package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' Api, the token of a service a GoogleApiClient is built with. The
 * stand-in services run in the app itself, so a token carries nothing.
 */
public final class Api {
}
