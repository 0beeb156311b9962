/*
 * Builds seven grey day labels in one horizontal row. Each label gets width 0 and weight 1, so the
 * row's width is split evenly among the days.
 */
package com.zalvolio.sitech.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Week bar of the calendar view with English day names, Sunday first.
 */
public class EnglishWeekBar extends LinearLayout {
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};

    public EnglishWeekBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        for (String day : DAYS) {
            TextView text = new TextView(context);
            text.setText(day);
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.GRAY);
            // setPadding takes pixels, so these 8 are not scaled by density.
            text.setPadding(0, 8, 0, 8);
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
