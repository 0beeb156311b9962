// Stand-in for MPAndroidChart's ChartData (not served on Maven Central): the data sets of a chart and their bounds.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class ChartData<T extends IDataSet<? extends Entry>> {
    protected final List<T> dataSets;
    private float xMin, xMax;
    private final float[] yMin = new float[2], yMax = new float[2];

    public ChartData(List<T> dataSets) {
        this.dataSets = dataSets;
        notifyDataChanged();
    }

    public T getDataSetByIndex(int index) {
        return index < 0 || index >= dataSets.size() ? null : dataSets.get(index);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public List<T> getDataSets() {
        return dataSets;
    }

    public void addDataSet(T set) {
        dataSets.add(set);
        notifyDataChanged();
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : dataSets) count += set.getEntryCount();
        return count;
    }

    /** Recomputes the x bounds and the y bounds of each axis side from the entries. */
    public void notifyDataChanged() {
        xMin = yMin[0] = yMin[1] = Float.MAX_VALUE;
        xMax = yMax[0] = yMax[1] = -Float.MAX_VALUE;
        for (T set : dataSets) {
            int side = set.getAxisDependency().ordinal();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin[side] = Math.min(yMin[side], e.getY());
                yMax[side] = Math.max(yMax[side], e.getY());
            }
        }
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    /** The lowest y of the sets on that side, or of all sets when that side has none. */
    public float getYMin(YAxis.AxisDependency side) {
        float min = yMin[side.ordinal()];
        return min == Float.MAX_VALUE ? Math.min(yMin[0], yMin[1]) : min;
    }

    public float getYMax(YAxis.AxisDependency side) {
        float max = yMax[side.ordinal()];
        return max == -Float.MAX_VALUE ? Math.max(yMax[0], yMax[1]) : max;
    }
}
