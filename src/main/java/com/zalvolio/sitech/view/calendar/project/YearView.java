package com.zalvolio.sitech.view.calendar.project;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * A small month of the year view. Subclasses draw it; this class holds the month, its layout
 * (first weekday, day count) and the cell size the adapter sets.
 */
public abstract class YearView extends View {
    protected YearViewDelegate delegate;
    protected int year;
    protected int month;
    /** 0 for Sunday: the column of the month's first day */
    protected int firstDayColumn;
    protected int dayCount;
    protected int viewWidth;
    protected int viewHeight;

    public YearView(Context context) {
        super(context);
    }

    final void setup(YearViewDelegate delegate) {
        this.delegate = delegate;
    }

    final void init(int year, int month) {
        this.year = year;
        this.month = month;
        Calendar first = new Calendar();
        first.setYear(year);
        first.setMonth(month);
        first.setDay(1);
        firstDayColumn = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
        dayCount = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        invalidate();
    }

    final void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (viewWidth > 0 && viewHeight > 0) {
            setMeasuredDimension(viewWidth, viewHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawMonth(canvas);
    }

    protected abstract void onDrawMonth(Canvas canvas);
}
