/*
 * Base contract for the chart data providers: extends the library's chart interface with per-axis
 * transformers and inversion checks, the chart data, and the visible x-range bounds.
 */
package chart.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.interfaces.dataprovider.ChartInterface;
import com.github.mikephil.charting.utils.Transformer;

public interface ChartDataProvider extends ChartInterface {

    Transformer getTransformer(YAxis.AxisDependency axis);

    boolean isInverted(YAxis.AxisDependency axis);

    ChartData getData();

    float getHighestVisibleX();

    float getLowestVisibleX();
}
