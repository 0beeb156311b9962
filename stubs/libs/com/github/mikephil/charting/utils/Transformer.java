// Stand-in for MPAndroidChart's Transformer (not served on Maven Central): maps chart values to pixels in the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private float xMin, xRange = 1f, yMin, yRange = 1f;
    private final RectF content = new RectF();

    public void prepareMatrix(float xMin, float xRange, float yMin, float yRange, RectF content) {
        this.xMin = xMin;
        this.xRange = xRange;
        this.yMin = yMin;
        this.yRange = yRange;
        this.content.set(content);
    }

    /** Converts x/y value pairs in place into pixel positions; y grows upwards. */
    public void pointValuesToPixel(float[] pts) {
        for (int i = 0; i + 1 < pts.length; i += 2) {
            pts[i] = content.left + (pts[i] - xMin) / xRange * content.width();
            pts[i + 1] = content.bottom - (pts[i + 1] - yMin) / yRange * content.height();
        }
    }
}
