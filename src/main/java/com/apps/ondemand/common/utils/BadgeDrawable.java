/*
 * Draws a filled circle with centred white text inside a Drawable's bounds. setCount stores the
 * text and invalidates the drawable, and draw reads it on the next frame.
 */
package com.apps.ondemand.common.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A red badge in the top right corner of its bounds. It draws nothing until setCount is called;
 * an empty count draws a plain dot.
 */
public class BadgeDrawable extends Drawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String count = null;

    public BadgeDrawable(Context context) {
        badgePaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CommonUtils.dpToPx(8, context));
    }

    public void setCount(String count) {
        this.count = count;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (count == null)
            return;
        Rect bounds = getBounds();
        // The radius is a quarter of the smaller side, so 48×40 bounds give radius 10 and a circle
        // of diameter 20 touching the top and right edges.
        float radius = Math.min(bounds.width(), bounds.height()) / 4f;
        float centerX = bounds.right - radius;
        float centerY = bounds.top + radius;
        canvas.drawCircle(centerX, centerY, radius, badgePaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the text vertically on the circle.
        canvas.drawText(count, centerX, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        badgePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the badge paint takes the filter; the text stays white.
        badgePaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
