/*
 * Single-method interface for passing a no-argument action around as a value.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface VoidAction {

    void execute();
}
