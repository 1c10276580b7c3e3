/*
 * The image is clipped to a circle centred in the view. Its radius is half the shorter side, and
 * the circle is rebuilt on every size change and then applied in each onDraw.
 */
package com.apps.ondemand.app.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView drawn inside a circle, for profile pictures.
 */
public class RoundedImageView extends AppCompatImageView {

    private final Path clipPath = new Path();

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        clipPath.reset();
        // A 200 by 100 view gets centre (100, 50) and radius 50, so the wider sides are cut off.
        clipPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip comes before super.onDraw so only the image is clipped; the background is drawn
        // earlier, outside onDraw.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
