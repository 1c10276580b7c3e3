package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnFailureListener: receives the error of a task that failed.
 */
public interface OnFailureListener {

    void onFailure(Exception e);
}
