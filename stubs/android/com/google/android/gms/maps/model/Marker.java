package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps' Marker: a marker on the map with its position, rotation and the tag
 * the app attaches to it.
 */
public final class Marker {

    private LatLng position;
    private float rotation;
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
