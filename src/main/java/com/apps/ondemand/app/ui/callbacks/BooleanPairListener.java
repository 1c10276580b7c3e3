/*
 * Callback interface that hands over two boolean values in one call.
 */
package com.apps.ondemand.app.ui.callbacks;

public interface BooleanPairListener {
    void onBooleans(boolean first, boolean second);
}
