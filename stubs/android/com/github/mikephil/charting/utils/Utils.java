package com.github.mikephil.charting.utils;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stand-in for MPAndroidChart's Utils: the label drawing that axis renderers use.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Draws the text with its anchor point at (x, y). The angle is not used: labels are drawn
     * level.
     */
    public static void drawXAxisValue(Canvas c, String text, float x, float y, Paint paint,
                                      MPPointF anchor, float angleDegrees) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float height = metrics.descent - metrics.ascent;
        c.drawText(text, x - paint.measureText(text) * anchor.x, y - metrics.ascent - height * anchor.y, paint);
    }
}
