/*
 * Converts a bar data set into rectangles in the flat float array inherited from ChartBuffer, four
 * floats per bar in left, top, right, bottom order, scaled by the animation phases. Callers set
 * bar width, inversion and phases before calling feed. Feed writes from the shared index and calls
 * reset at the end, so the next feed writes from the start of the array again. Stacked entries
 * give one rectangle per stack value; other entries give one rectangle each.
 */
package chart.buffer;

import com.github.mikephil.charting.data.BarEntry;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarBuffer extends ChartBuffer<IBarDataSet> {
    protected int     dataSetIndex = 0;
    protected int     groupCount   = 1;
    protected boolean stacked      = false;
    protected boolean inverted     = false;
    protected float   barWidth     = 1f;

    public BarBuffer(final int size,
                     final int groupCount,
                     final boolean stacked) {
        super(size);
        this.groupCount = groupCount;
        this.stacked = stacked;
    }

    /**
     * Writes four floats at index and advances it by four, so the array needs four slots per
     * rectangle or the write throws ArrayIndexOutOfBoundsException.
     */
    protected void addBar(final float left,
                          final float top,
                          final float right,
                          final float bottom) {
            buffer[index++] = left;
            buffer[index++] = top;
            buffer[index++] = right;
            buffer[index++] = bottom;
    }

    @Override
    public void feed(final IBarDataSet dataSet) {
        // Kept as a float so phaseX can cut the entry count during an animation: 10 entries at
        // phaseX 0.55 give 5.5, and the loop runs i = 0 to 5, six entries.
        final float size = dataSet.getEntryCount() * phaseX;
        final float barWidthHalf = barWidth / 2.0f;
        BarEntry e;

        for (int i = 0; i < size; i++) {
            e = dataSet.getEntryForIndex(i);
            if (e == null) continue;
            final float x = e.getX();
            float left, right, top, bottom;
            final float y = e.getY();
            // Entries without stack values are drawn as single bars even when stacked is true.
            if (!stacked || e.getYVals() == null) {
                // not stacked
                left = x - barWidthHalf;
                right = x + barWidthHalf;
                // Inversion swaps which edge holds the value: y = 3 gives top 3 and bottom 0
                // normally, but bottom 3 and top 0 when inverted.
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
                addBar(left, top, right, bottom);
            } else {
                // stacked
                final float[] vals = e.getYVals();
                float posY = 0f;
                // Negative segments fill upward from minus the negative sum, with each negative
                // value adding its magnitude, while positive segments grow from zero through posY.
                float negY = -e.getNegativeSum();
                float yStart = 0f;
                for (int k = 0; k < vals.length; k++) {
                    final float value = vals[k];
                    // When both sides already hold values, a zero takes the positive branch
                    // instead and adds a zero-height rectangle at the current posY.
                    if (value == 0.0f && (posY == 0.0f || negY == 0.0f)) {
                        // a zero value while one side is still empty gets an empty bar at zero
                        yStart = value;
                    } else if (value >= 0.0f) {
                        yStart = posY;
                        posY += value;
                    } else {
                        yStart = negY;
                        negY += Math.abs(value);
                    }

                    left = x - barWidthHalf;
                    right = x + barWidthHalf;
                    // endY is never below yStart because a magnitude is added; the branches below
                    // only choose which of the two is top.
                    final float endY = yStart + Math.abs(value);
                    if (inverted) {
                        bottom = yStart >= endY ? yStart : endY;
                        top = yStart <= endY ? yStart : endY;
                    } else {
                        top = yStart >= endY ? yStart : endY;
                        bottom = yStart <= endY ? yStart : endY;
                    }
                    // Unlike single bars, both edges are scaled, so every segment of the stack
                    // shrinks toward zero together.
                    top *= this.phaseY;
                    bottom *= this.phaseY;
                    addBar(left, top, right, bottom);
                }
            }
        }
        reset();
    }

    /**
     * Used as the full width centred on x: 0.8 places a bar from x - 0.4 to x + 0.4.
     */
    public void setBarWidth(final float barWidth) {
        this.barWidth = barWidth;
    }

    public void setDataSetIndex(final int dataSetIndex) {
        this.dataSetIndex = dataSetIndex;
    }

    public void setInverted(final boolean inverted) {
        this.inverted = inverted;
    }
}
