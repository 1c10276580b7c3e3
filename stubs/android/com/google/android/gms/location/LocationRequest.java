package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: how often and after how much movement fixes are
 * wanted. The stand-in provider always uses GPS, so the priority is accepted and not kept.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 0L;
    private float smallestDisplacement = 0f;

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        smallestDisplacement = meters;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public float getSmallestDisplacement() {
        return smallestDisplacement;
    }
}
