package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker on the map with its position and the tag the app
 * attaches to it.
 */
public final class Marker {

    private LatLng position;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    /**
     * The placeholder map shows its marker images upright in a row, so the rotation is not kept.
     */
    public void setRotation(float rotation) {
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
