// Stand-in for MPAndroidChart's ChartInterface (not served on Maven Central): what every chart offers its renderers.
package com.github.mikephil.charting.interfaces.dataprovider;

import com.github.mikephil.charting.data.ChartData;

public interface ChartInterface {
    ChartData getData();
}
