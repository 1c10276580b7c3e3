package com.google.firebase.iid;

/**
 * Stand-in for Firebase's InstanceIdResult: the token that identifies this app install.
 */
public interface InstanceIdResult {

    String getToken();
}
