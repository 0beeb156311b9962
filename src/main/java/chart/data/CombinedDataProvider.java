package chart.data;

import com.github.mikephil.charting.data.CombinedData;

/**
 * Interface for the data provider of the combined chart.
 *
 */
public interface CombinedDataProvider extends LineDataProvider, BarDataProvider, BubbleDataProvider, CandleDataProvider, ScatterDataProvider {

    /**
     * CombinedData holds each chart type's data, so this provider serves every parent interface.
     */
    CombinedData getCombinedData();

}
