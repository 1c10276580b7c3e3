/*
 * No-argument callback interface for telling its implementer that an event occurred.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface VoidListener {

    void onEvent();
}
