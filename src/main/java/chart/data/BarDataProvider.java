/*
 * Chart data provider that also exposes bar data and three boolean queries.
 */
package chart.data;

import com.github.mikephil.charting.data.BarData;

public interface BarDataProvider extends ChartDataProvider {

    BarData getBarData();

    boolean b();
    boolean c();
    boolean e();
}
