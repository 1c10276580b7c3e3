package com.apps.ondemand.common.base;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.core.content.ContextCompat;

import apps.tradesman.worker.R;

import com.apps.ondemand.app.ui.callbacks.VoidAction;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * Base for fragments that show a map in R.id.map_container and follow the worker's location. Once
 * the map is ready it is kept in googleMap and onMapConfigured lets the subclass set it up. While
 * the fragment is started, fused location fixes are kept in lastLocation and passed to
 * onLocationUpdated.
 */
public abstract class LocationMapFragment extends BaseFragment implements OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * LocationMapActivity asks with the same code, so its result, which BaseActivity passes on to
     * the current fragment, also starts the updates here.
     */
    static final int REQUEST_LOCATION_PERMISSION = 130;

    protected GoogleMap googleMap;
    protected Location lastLocation;
    /**
     * The bearing last given to rotateMarker, so a marker drawn again can take it over.
     */
    protected float bearingDegrees = 0f;
    private GoogleApiClient apiClient;
    private boolean started = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SupportMapFragment mapFragment = SupportMapFragment.newInstance();
        getChildFragmentManager().beginTransaction().replace(R.id.map_container, mapFragment).commit();
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Fixes are drawn on the map, so the updates wait for the map when it is not ready yet.
        if (googleMap != null) {
            connectLocationClient();
        }
    }

    @Override
    public void onStop() {
        started = false;
        if (apiClient != null) {
            if (apiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            }
            apiClient.disconnect();
        }
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        onMapConfigured();
        if (started) {
            connectLocationClient();
        }
    }

    /**
     * Called once googleMap is set, before any location fix is passed on.
     */
    public void onMapConfigured() {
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION && started && googleMap != null
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            connectLocationClient();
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
     * A map shown inside a screen gives no title of its own, so the host keeps its title.
     */
    @Override
    public String getScreenTitle() {
        return "";
    }

    /**
     * Initial bearing from one point to the other, in degrees clockwise from north (0 to 360).
     */
    public double computeBearing(LatLng from, LatLng to) {
        double fromLat = Math.toRadians(from.latitude);
        double toLat = Math.toRadians(to.latitude);
        double deltaLng = Math.toRadians(to.longitude - from.longitude);
        double y = Math.sin(deltaLng) * Math.cos(toLat);
        double x = Math.cos(fromLat) * Math.sin(toLat) - Math.sin(fromLat) * Math.cos(toLat) * Math.cos(deltaLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public void rotateMarker(Marker marker, float degrees) {
        bearingDegrees = degrees;
        marker.setRotation(degrees);
    }

    /**
     * Moves the marker on the given map to the new position in a straight line over one second,
     * then runs onDone.
     */
    public void animateMarker(GoogleMap map, final Marker marker, final LatLng to, final VoidAction onDone) {
        final LatLng from = marker.getPosition();
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = animation.getAnimatedFraction();
                marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                        from.longitude + (to.longitude - from.longitude) * fraction));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onDone.execute();
            }
        });
        animator.start();
    }

    /**
     * Asks for the location permission when it is missing; onRequestPermissionsResult then comes
     * back here.
     */
    private void connectLocationClient() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            return;
        }
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        apiClient.connect();
    }
}
