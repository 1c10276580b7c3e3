package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' PolylineOptions: the points and colour of a line to draw. The
 * placeholder map does not draw lines, so neither is kept.
 */
public final class PolylineOptions {

    public PolylineOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolylineOptions color(int color) {
        return this;
    }
}
