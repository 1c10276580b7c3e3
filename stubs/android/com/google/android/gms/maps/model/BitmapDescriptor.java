package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Stand-in for Google Maps' BitmapDescriptor: a marker image, given either as a drawable resource
 * or as a bitmap.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /**
     * Shows the image in the view that stands for the marker on the placeholder map. This member
     * is the stand-in's own; the library draws markers itself.
     */
    public void applyTo(ImageView view) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            view.setImageResource(resourceId);
        }
    }
}
