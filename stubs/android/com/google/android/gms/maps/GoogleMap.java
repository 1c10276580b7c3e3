package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Google Maps' GoogleMap. Markers, lines, the camera and the listeners are kept in
 * memory and shown on a plain placeholder view: a caption with the camera and the number of lines,
 * and a row with one image per marker. Each marker image holds its Marker as the view tag, and a
 * tap on it goes to the marker click listener as a tap on the marker would.
 */
public final class GoogleMap {

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {

        void onMapLoaded();
    }

    final FrameLayout view;
    private final TextView caption;
    private final LinearLayout markerRow;
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2f);
    private OnMarkerClickListener markerClickListener;

    GoogleMap(Context context) {
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(229, 227, 223));
        caption = new TextView(context);
        view.addView(caption, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        markerRow = new LinearLayout(context);
        view.addView(markerRow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showCaption();
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView markerView = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            options.getIcon().applyTo(markerView);
        }
        markerView.setTag(marker);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As on the real map, a listener that returns false leaves the default: the camera
                // centres on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
                }
            }
        });
        markerRow.addView(markerView);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        showCaption();
        return polyline;
    }

    public void clear() {
        markerRow.removeAllViews();
        polylines.clear();
        showCaption();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
        showCaption();
    }

    /**
     * The placeholder has nothing to animate, so the camera moves at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The placeholder has no my-location layer, so the setting has no effect.
     */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The placeholder counts as loaded once its view has been laid out, so the callback runs then.
     */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        view.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    private void showCaption() {
        caption.setText(String.format(Locale.US, "%.5f, %.5f  zoom %.0f  lines %d",
                cameraPosition.target.latitude, cameraPosition.target.longitude,
                cameraPosition.zoom, polylines.size()));
    }
}
