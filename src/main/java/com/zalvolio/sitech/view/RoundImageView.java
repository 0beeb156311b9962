/*
 * Draws the image through a rounded-rectangle clip, which cuts its corners away.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose content is clipped to a rectangle with rounded corners.
 */
@SuppressLint("AppCompatCustomView")
public class RoundImageView extends ImageView {
    /** Corner radius in dp. */
    private static final int RADIUS_DP = 6;
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The dp radius is converted to pixels on each draw; e.g. at density 3 the 6 dp radius
        // becomes 18 px.
        float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
        // The path is rebuilt from the current width and height on every draw, so it follows size
        // changes.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from reaching anything drawn after this
        // view's content.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
