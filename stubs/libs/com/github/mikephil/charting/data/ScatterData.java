// Stand-in for MPAndroidChart's ScatterData (not served on Maven Central): named by the app's chart data providers only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class ScatterData extends ChartData<IDataSet<Entry>> {
    public ScatterData(List<IDataSet<Entry>> dataSets) {
        super(dataSets);
    }
}
