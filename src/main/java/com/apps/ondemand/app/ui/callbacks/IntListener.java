/*
 * Callback interface that reports a single int value to its implementer.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface IntListener {
    void onInt(int value);
}
