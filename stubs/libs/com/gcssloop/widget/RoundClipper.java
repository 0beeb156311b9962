// Stand-in for RCLayout's clip helper (com.gcssloop.widget:rclayout is not served on Maven Central): rounds a view's drawing.
package com.gcssloop.widget;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

class RoundClipper {
    int radius;
    boolean roundAsCircle;
    private final Path path = new Path();
    private final RectF rect = new RectF();

    /** Clips the canvas to the view's rounded rectangle, or to its inscribed circle. */
    void clip(View view, Canvas canvas) {
        int w = view.getWidth(), h = view.getHeight();
        path.reset();
        if (roundAsCircle) {
            path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        } else {
            rect.set(0, 0, w, h);
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        canvas.clipPath(path);
    }
}
