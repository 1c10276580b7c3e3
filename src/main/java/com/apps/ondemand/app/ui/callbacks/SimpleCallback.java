/*
 * No-argument callback interface whose one method signals completion.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface SimpleCallback {

    void onComplete();

}
