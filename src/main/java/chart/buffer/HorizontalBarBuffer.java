/*
 * Builds rectangles for horizontal bars with the same phase and stacking rules as BarBuffer,
 * except that the value range goes on the horizontal axis and the width around x goes on the
 * vertical one. Each rectangle is therefore written as bottom, right, top, left into BarBuffer's
 * left, top, right, bottom slots. Unlike BarBuffer, the stacked branch has no special case for
 * zero values.
 */
package chart.buffer;

import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class HorizontalBarBuffer extends BarBuffer {

    public HorizontalBarBuffer(final int size,
                               final int groupCount,
                               final boolean stacked) {
        super(size, groupCount, stacked);
    }

    @Override
    public void feed(final IBarDataSet dataSet) {
        // As in BarBuffer, phaseX limits how many entries are drawn during an animation.
        final float size = dataSet.getEntryCount() * phaseX;
        final float barWidthHalf = barWidth / 2.0f;
        BarEntry e;
        for (int i = 0; i < size; i++) {
            e = dataSet.getEntryForIndex(i);
            if (e == null) continue;
            final float x = e.getX();
            final float y = e.getY();
            if (!stacked || e.getYVals() == null) {
                // not stacked
                float left = x - barWidthHalf;
                float right = x + barWidthHalf;
                float bottom, top;
                if (inverted) {
                    bottom = y >= 0 ? y : 0;
                    top = y <= 0 ? y : 0;
                } else {
                    top = y >= 0 ? y : 0;
                    bottom = y <= 0 ? y : 0;
                }
                // multiply the height of the rect with the phase
                if (top > 0) top *= phaseY;
                else bottom *= phaseY;

                // axes are swapped for horizontal bars
                addBar(bottom, right, top, left);
            } else {
                // stacked
                final float[] vals = e.getYVals();
                float posY = 0f;
                float negY = -e.getNegativeSum();
                float yStart = 0f;
                for (int k = 0; k < vals.length; k++) {
                    final float value = vals[k];
                    // A zero value always takes this branch, which adds a zero-length segment at
                    // the current positive end.
                    if (value >= 0.0f) {
                        yStart = posY;
                        posY += value;
                    } else {
                        yStart = negY;
                        negY += Math.abs(value);
                    }
                    final float left = x - barWidthHalf;
                    final float right = x + barWidthHalf;
                    final float bottom;
                    final float top;
                    final float endY = yStart + Math.abs(value);
                    if (inverted) {
                        bottom = yStart >= endY ? yStart : endY;
                        top = yStart <= endY ? yStart : endY;
                    } else {
                        top = yStart >= endY ? yStart : endY;
                        bottom = yStart <= endY ? yStart : endY;
                    }
                    // Only the value edges are scaled by phaseY; the edges taken from x and the
                    // bar width are not.
                    addBar(bottom * this.phaseY, right, top * this.phaseY, left);
                }
            }
        }
        reset();
    }
}
