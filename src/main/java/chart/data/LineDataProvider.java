/*
 * Chart data provider adding line data and lookup of a y-axis by its dependency side.
 */
package chart.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;

public interface LineDataProvider extends ChartDataProvider {

    YAxis getAxis(YAxis.AxisDependency dependency);

    LineData getLineData();

}
