package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings. The placeholder map has no map toolbar, so the setting is
 * accepted and has no effect.
 */
public final class UiSettings {

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
