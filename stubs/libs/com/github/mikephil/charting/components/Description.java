// Stand-in for MPAndroidChart's Description (not served on Maven Central): the chart's description label.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
