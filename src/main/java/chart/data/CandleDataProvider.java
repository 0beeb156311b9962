/*
 * Chart data provider that additionally hands out the chart's candle data.
 */
package chart.data;

import com.github.mikephil.charting.data.CandleData;

public interface CandleDataProvider extends ChartDataProvider {

    CandleData getCandleData();
}
