// Stand-in for MPAndroidChart's BarEntry (not served on Maven Central): a bar, single or stacked from several values.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    private final float[] yVals;
    private final float negativeSum;

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals, true) + sum(yVals, false));
        this.yVals = yVals;
        this.negativeSum = -sum(yVals, false);
    }

    private static float sum(float[] vals, boolean positive) {
        float sum = 0f;
        for (float v : vals) {
            if (positive == (v >= 0)) sum += v;
        }
        return sum;
    }

    public float[] getYVals() {
        return yVals;
    }

    /** The absolute sum of the negative values. */
    public float getNegativeSum() {
        return negativeSum;
    }
}
