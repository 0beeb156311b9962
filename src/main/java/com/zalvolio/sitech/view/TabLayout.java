package com.zalvolio.sitech.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's tab strip, used in layouts under this name; Tab and OnTabSelectedListener are the
 * material TabLayout's own.
 */
public class TabLayout extends com.google.android.material.tabs.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
