package com.zalvolio.sitech.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

/**
 * The app's tab strip, used in layouts under this name; Tab and OnTabSelectedListener are the
 * material TabLayout's own.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    private int offsetLength;
    private int radiusSize;

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Insets the selected tab's indicator by this many dp at each end. */
    public void setOffsetLength(int offsetLength) {
        this.offsetLength = offsetLength;
        updateIndicator();
    }

    /** Rounds the indicator's corners by this many dp. */
    public void setRadiusSize(int radiusSize) {
        this.radiusSize = radiusSize;
        updateIndicator();
    }

    private void updateIndicator() {
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable shape = new GradientDrawable();
        // the tab layout tints the indicator with its indicator colour
        shape.setColor(Color.BLACK);
        shape.setCornerRadius(radiusSize * density);
        int inset = (int) (offsetLength * density);
        setSelectedTabIndicator(new InsetDrawable(shape, inset, 0, inset, 0));
    }
}
