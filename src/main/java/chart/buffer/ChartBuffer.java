/*
 * Base for buffers that turn chart data of type T into a fixed-length float array. Subclasses
 * implement feed and write through index, while phaseX and phaseY scale their output for
 * animation.
 */
package chart.buffer;

public abstract class ChartBuffer<T> {
    protected int index = 0;
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    protected int  from    = 0;
    protected int  to      = 0;

    /**
     * float-buffer that holds the data points to draw.
     **/
    public final float[] buffer;

    public ChartBuffer(final int size) {
        index = 0;
        buffer = new float[size];
    }

    public void setFrom(final int from) {
        // Negative values are clamped to zero, as they are in setTo.
        this.from = (from < 0) ? 0 : from;
    }

    public void setTo(final int to) {
        this.to = (to < 0) ? 0 : to;
    }

    public void reset() {
        index = 0;
    }

    public void setPhases(final float phaseX, final float phaseY) {
        this.phaseX = phaseX;
        this.phaseY = phaseY;
    }

    /**
     * Returns the capacity of the array, not the number of floats written.
     */
    public int size() {
        return buffer.length;
    }

    public abstract void feed(T data);
}
