package com.apps.ondemand.app.ui.callbacks;

/**
 * Reports a chosen string together with its position in the source list.
 */
public interface StringIntListener {
    void onSelected(String value, int position);
}
