package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' OnSuccessListener: receives the result of a task that succeeded.
 */
public interface OnSuccessListener<TResult> {

    void onSuccess(TResult result);
}
