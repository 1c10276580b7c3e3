package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location LocationListener: receives the fused location fixes.
 */
public interface LocationListener {

    void onLocationChanged(Location location);
}
