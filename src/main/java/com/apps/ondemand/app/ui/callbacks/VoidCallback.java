/*
 * No-argument callback interface whose single method signals that work is done.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface VoidCallback {
    void onDone();
}
