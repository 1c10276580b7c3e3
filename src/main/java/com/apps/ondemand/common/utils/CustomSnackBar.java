package com.apps.ondemand.common.utils;

import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * A Snackbar shown from the given ViewGroup, with its text set after creation.
 */
public class CustomSnackBar {

    private final Snackbar snackbar;

    private CustomSnackBar(Snackbar snackbar) {
        this.snackbar = snackbar;
    }

    /**
     * The duration is a Snackbar one: -1 short, 0 long.
     */
    public static CustomSnackBar make(ViewGroup parent, int duration) {
        return new CustomSnackBar(Snackbar.make(parent, "", duration));
    }

    public void setText(String message) {
        snackbar.setText(message);
    }

    public void show() {
        snackbar.show();
    }
}
