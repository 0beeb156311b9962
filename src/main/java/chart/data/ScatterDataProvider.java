/*
 * Chart data provider that additionally hands out the chart's scatter data.
 */
package chart.data;

import com.github.mikephil.charting.data.ScatterData;

public interface ScatterDataProvider extends ChartDataProvider {

    ScatterData getScatterData();
}
