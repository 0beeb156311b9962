package chart.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.c_2;

import z4.i_2;

/**
 * Shared contract for every chart data source; axis queries take the YAxis side.
 */
public interface ChartDataProvider extends MessageUtils{

    i_2 getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);

    c_2 getData();

    float getHighestVisibleX();

    float getLowestVisibleX();
}
