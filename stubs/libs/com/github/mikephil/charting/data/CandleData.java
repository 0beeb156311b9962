// Stand-in for MPAndroidChart's CandleData (not served on Maven Central): named by the app's chart data providers only.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.List;

public class CandleData extends ChartData<IDataSet<Entry>> {
    public CandleData(List<IDataSet<Entry>> dataSets) {
        super(dataSets);
    }
}
