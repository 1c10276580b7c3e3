package com.apps.ondemand.common.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

/**
 * Base for screens that follow the worker's location, usually around a LocationMapFragment. While
 * the screen is resumed, fused location fixes are kept in lastLocation and passed to
 * onLocationUpdated.
 */
public abstract class LocationMapActivity extends BaseActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    protected Location lastLocation;
    private GoogleApiClient apiClient;
    private boolean permissionRequested = false;

    @Override
    protected void onResume() {
        super.onResume();
        connectLocationClient();
    }

    @Override
    protected void onPause() {
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        super.onPause();
    }

    /**
     * Gets every fix, and on connecting the last known one, which is null when there is none.
     */
    public void onLocationUpdated(Location location) {
        if (location != null) {
            lastLocation = location;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        LocationRequest request = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(5000L);
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, request, this, Looper.getMainLooper());
        onLocationUpdated(LocationServices.FusedLocationApi.getLastLocation(apiClient));
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onLocationChanged(Location location) {
        onLocationUpdated(location);
    }

    /**
     * The permission dialog pauses the screen and onResume comes back here after the answer, so
     * the permission is asked for only once per screen: a refusal would otherwise ask again and
     * again.
     */
    private void connectLocationClient() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (!permissionRequested) {
                permissionRequested = true;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        LocationMapFragment.REQUEST_LOCATION_PERMISSION);
            }
            return;
        }
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        apiClient.connect();
    }
}
