/*
 * Callback interface delivering a float value together with accompanying text.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface FloatStringListener {
    void onResult(float value, String text);
}
