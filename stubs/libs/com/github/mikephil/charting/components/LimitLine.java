// Stand-in for MPAndroidChart's LimitLine (not served on Maven Central): a labelled line at a value of an axis.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.DashPathEffect;

public class LimitLine extends ComponentBase {
    public enum LimitLabelPosition { LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM }

    public final float limit;
    public final String label;
    public float lineWidth = 2f;
    public int lineColor = Color.rgb(237, 91, 91);
    public DashPathEffect dashPathEffect;
    public LimitLabelPosition labelPosition = LimitLabelPosition.RIGHT_TOP;

    public LimitLine(float limit, String label) {
        this.limit = limit;
        this.label = label;
    }

    public void setLineWidth(float width) {
        // Stores the width as given, whereas MPAndroidChart clamps it to 0.2–12 and converts it to
        // pixels.
        lineWidth = width;
    }

    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashPathEffect = new DashPathEffect(new float[]{lineLength, spaceLength}, phase);
    }

    public void setLabelPosition(LimitLabelPosition position) {
        labelPosition = position;
    }

    public void setTextSize(float size) {
        textSize = size;
    }
}
