package com.zalvolio.sitech.view.CustomViewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.viewpager.widget.PagerTabStrip;

/**
 * Tab strip whose previous, current and next titles (its children in that order) can be styled
 * one by one.
 */
public class CustomPagerTabStrip extends PagerTabStrip {
    public CustomPagerTabStrip(Context context) {
        super(context);
    }

    public CustomPagerTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleTextSize(int unit, float size) {
        ((TextView) getChildAt(1)).setTextSize(unit, size);
    }

    public TextView getPreventTextView() {
        return (TextView) getChildAt(0);
    }

    public TextView getNextTextView() {
        return (TextView) getChildAt(2);
    }
}
