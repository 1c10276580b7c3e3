package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Polyline: a line on the map. The placeholder map only counts its
 * lines, so a line keeps nothing of its options.
 */
public final class Polyline {

    public Polyline(PolylineOptions options) {
    }
}
