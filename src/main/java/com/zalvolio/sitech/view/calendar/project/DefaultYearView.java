/*
 * Draws one month as a title row over a seven-column day grid, with cell and row sizes taken from
 * the view's own width and height. YearView.init must have set year, month, firstDayColumn and
 * dayCount first.
 */
package com.zalvolio.sitech.view.calendar.project;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the month's name over a 7-column grid of its day numbers; days outside the picking range
 * are grey.
 */
public class DefaultYearView extends YearView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DefaultYearView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDrawMonth(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float cell = width / 7f;
        float row = height / 8f;
        paint.setColor(Color.BLACK);
        paint.setTextSize(row * 0.9f);
        canvas.drawText(month + "月", width / 2f, row, paint);
        paint.setTextSize(row * 0.6f);
        Calendar day = new Calendar();
        day.setYear(year);
        day.setMonth(month);
        for (int d = 1; d <= dayCount; d++) {
            day.setDay(d);
            // The grid slot counts from the first day's weekday column. With firstDayColumn 3, day
            // 5 gets index 7: column 0, row 1, and a baseline at row * 3.5.
            int index = firstDayColumn + d - 1;
            paint.setColor(delegate == null || delegate.isInRange(day) ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawText(String.valueOf(d), cell * (index % 7) + cell / 2, row * (2.5f + index / 7), paint);
        }
    }
}
