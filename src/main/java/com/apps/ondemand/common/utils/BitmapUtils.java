/*
 * Turns a bitmap into a round, fixed-size icon by scaling it and painting it through a circular
 * shader.
 */
package com.apps.ondemand.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Scales a picture to a round 32 dp toolbar icon.
     */
    public static Bitmap toMenuIcon(Context context, Bitmap source) {
        int size = CommonUtils.dpToPx(32, context);
        // Scaling to a square ignores the aspect ratio, so pictures that are not square get
        // stretched.
        Bitmap scaled = Bitmap.createScaledBitmap(source, size, size, true);
        Bitmap icon = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The shader fills only the circle; the corners of the new ARGB_8888 bitmap stay
        // transparent.
        new Canvas(icon).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return icon;
    }
}
