/*
 * Chart data provider that additionally hands out the chart's bubble data.
 */
package chart.data;

import com.github.mikephil.charting.data.BubbleData;

public interface BubbleDataProvider extends ChartDataProvider {

    BubbleData getBubbleData();
}
