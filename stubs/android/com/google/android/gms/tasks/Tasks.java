package com.google.android.gms.tasks;

/**
 * Stand-in for Play services' Tasks: makes a task that has already succeeded.
 */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result);
    }
}
