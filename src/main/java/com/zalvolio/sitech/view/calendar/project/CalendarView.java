/*
 * Builds its content in code as a vertical stack: an optional week bar, a month grid drawn by the
 * inner MonthView, and a three-column year grid that starts hidden. showYear and showMonth decide
 * which month the grid draws. showYearView swaps the month grid for twelve month cells of one
 * year, and tapping a cell switches back to that month. The range held in the YearViewDelegate
 * decides which days are grey and which taps are reported as out of range; a tap inside it becomes
 * the selection and is reported to the listener.
 */
package com.zalvolio.sitech.view.calendar.project;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Month calendar: an optional week bar over the days of the shown month, and a year view of
 * twelve small months that opens a month when tapped. Days outside the range set by setRange are
 * grey and cannot be selected.
 */
public class CalendarView extends LinearLayout {
    /**
     * Holds minDate and maxDate; the same object is handed to the year adapter.
     */
    private final YearViewDelegate delegate = new YearViewDelegate();
    private final MonthView monthView;
    private final RecyclerView yearList;
    private final YearAdapter yearAdapter;
    /**
     * Taken once when the view is made and not refreshed afterwards.
     */
    private final Calendar today = new Calendar(java.util.Calendar.getInstance());
    private View weekBar;
    /**
     * Year and month (1 to 12) that MonthView draws; they start at today's month.
     */
    private int showYear;
    private int showMonth;
    /**
     * Null means no day is selected.
     */
    private Calendar selected;
    private OnCalendarChangeListener calendarListener;
    private OnYearChangeListener yearListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        showYear = today.getYear();
        showMonth = today.getMonth();
        monthView = new MonthView(context);
        addView(monthView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        yearList = new RecyclerView(context);
        // Three columns, so the twelve months form four rows.
        yearList.setLayoutManager(new GridLayoutManager(context, 3));
        yearAdapter = new YearAdapter(context);
        yearAdapter.setDelegate(delegate);
        // A tapped month cell brings back the month grid for that month.
        yearAdapter.setOnItemClickListener(position -> {
            YearItem item = yearAdapter.getItem(position);
            showMonth(item.getYear(), item.getMonth());
        });
        yearList.setAdapter(yearAdapter);
        yearList.setVisibility(GONE);
        addView(yearList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The week bar: a View class with a (Context) constructor, placed above the days.
     */
    public void setWeekBar(Class<?> weekBarClass) {
        try {
            // The class is built by reflection; a class with no public (Context) constructor, or
            // one that is not a View, throws, the error is printed, and any old bar stays.
            View bar = (View) weekBarClass.getConstructor(Context.class).newInstance(getContext());
            if (weekBar != null) {
                removeView(weekBar);
            }
            weekBar = bar;
            // Index 0 puts the bar above the month grid.
            addView(bar, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refresh() {
        // requestLayout is needed because the month's height depends on how many week rows it
        // spans.
        monthView.requestLayout();
        monthView.invalidate();
        yearAdapter.notifyDataSetChanged();
    }

    public void showYearView(int year) {
        List<YearItem> months = new ArrayList<>();
        for (int month = 1; month <= 12; month++) {
            months.add(new YearItem(year, month));
        }
        // Before the first layout the width is 0, so the screen width is used; each cell is a
        // third of it square, e.g. 1080 px gives 360 by 360.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        yearAdapter.setCellSize(width / 3, width / 3);
        yearAdapter.setItems(months);
        monthView.setVisibility(GONE);
        if (weekBar != null) {
            weekBar.setVisibility(GONE);
        }
        yearList.setVisibility(VISIBLE);
        if (yearListener != null) {
            yearListener.onYearChange(year);
        }
    }

    private void showMonth(int year, int month) {
        // Changing these fields alone redraws nothing; refresh below remeasures and redraws the
        // grid.
        showYear = year;
        showMonth = month;
        yearList.setVisibility(GONE);
        monthView.setVisibility(VISIBLE);
        if (weekBar != null) {
            weekBar.setVisibility(VISIBLE);
        }
        refresh();
    }

    public void setOnCalendarSelectListener(OnCalendarChangeListener listener) {
        calendarListener = listener;
    }

    public void setOnYearChangeListener(OnYearChangeListener listener) {
        yearListener = listener;
    }

    public int getCurYear() {
        return today.getYear();
    }

    public int getCurMonth() {
        return today.getMonth();
    }

    public int getCurDay() {
        return today.getDay();
    }

    public void clearSelection() {
        selected = null;
        monthView.invalidate();
    }

    /**
     * Limits picking to the days from min to max (both included) and shows the month of the
     * selected day, or of the first day when selected is null or outside the range. The selection
     * is not reported to the listener.
     */
    public void setRange(int minYear, int minMonth, int minDay, int maxYear, int maxMonth, int maxDay, Calendar selected) {
        delegate.minDate = dayOf(minYear, minMonth, minDay);
        delegate.maxDate = dayOf(maxYear, maxMonth, maxDay);
        // The selection is kept only when its day, rebuilt with dayOf, lies in the new range;
        // otherwise it is cleared.
        this.selected = selected != null && delegate.isInRange(dayOf(selected.getYear(), selected.getMonth(), selected.getDay()))
                ? selected : null;
        // With no valid selection the month of minDate is shown.
        Calendar shown = this.selected != null ? this.selected : delegate.minDate;
        showMonth(shown.getYear(), shown.getMonth());
    }

    private static Calendar dayOf(int year, int month, int day) {
        // The no-argument Calendar constructor clears every field, so the result is that day at
        // 00:00.
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        return calendar;
    }

    private boolean isSelectedDay(Calendar day) {
        // Only year, month and day are compared, so two Calendars of the same day match whatever
        // their time fields.
        return selected != null && selected.getYear() == day.getYear() && selected.getMonth() == day.getMonth()
                && selected.getDay() == day.getDay();
    }

    private void onDayClick(Calendar day) {
        // An out-of-range tap leaves the selection as it is and is only reported.
        if (!delegate.isInRange(day)) {
            if (calendarListener != null) {
                calendarListener.onCalendarOutOfRange(day);
            }
            return;
        }
        selected = day;
        monthView.invalidate();
        if (calendarListener != null) {
            // isClick is true because this path only comes from a tap.
            calendarListener.onCalendarSelect(day, true);
        }
    }

    /**
     * The days of the shown month in seven columns, Sunday first, each with its lunar text.
     */
    private final class MonthView extends View {
        /**
         * One paint is reused for the circle, the day number and the lunar text, so each step sets
         * its colour or size first.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int rowHeight;

        MonthView(Context context) {
            super(context);
            // Each week row is 48 dp high.
            rowHeight = (int) (48 * getResources().getDisplayMetrics().density);
            paint.setTextAlign(Paint.Align.CENTER);
        }

        private Calendar firstDay() {
            return dayOf(showYear, showMonth, 1);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width == 0) {
                width = getResources().getDisplayMetrics().widthPixels;
            }
            Calendar first = firstDay();
            // Cells are the blanks before day 1 (DAY_OF_WEEK is 1 for Sunday) plus the month's
            // days; e.g. a 31-day month starting on Saturday has 6 + 31 = 37 cells, and (37 + 6) /
            // 7 gives 6 rows.
            int cells = first.get(java.util.Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            setMeasuredDimension(width, (cells + 6) / 7 * rowHeight);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Calendar first = firstDay();
            int offset = first.get(java.util.Calendar.DAY_OF_WEEK) - 1;
            int days = first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
            float cell = getWidth() / 7f;
            for (int d = 1; d <= days; d++) {
                Calendar day = dayOf(showYear, showMonth, d);
                // index counts the leading blanks; e.g. with offset 3, day 5 is index 7, drawn in
                // column 0 of row 1.
                int index = offset + d - 1;
                float x = cell * (index % 7) + cell / 2;
                float top = rowHeight * (index / 7);
                boolean inRange = delegate.isInRange(day);
                // The selection is checked first, then range, then today, so a selected day is
                // white on a blue circle even when it is today.
                if (isSelectedDay(day)) {
                    paint.setColor(0xFF2F80ED);
                    // Radius is half the smaller of cell width and row height, less 2 px, so the
                    // circle fits inside its cell.
                    canvas.drawCircle(x, top + rowHeight / 2f, Math.min(cell, rowHeight) / 2f - 2, paint);
                    paint.setColor(Color.WHITE);
                } else if (!inRange) {
                    paint.setColor(Color.LTGRAY);
                } else if (isToday(day)) {
                    paint.setColor(0xFF2F80ED);
                } else {
                    paint.setColor(Color.BLACK);
                }
                // The number is 34% of the row height with its baseline at 48%; the lunar text
                // below is 20% with its baseline at 80%.
                paint.setTextSize(rowHeight * 0.34f);
                canvas.drawText(String.valueOf(d), x, top + rowHeight * 0.48f, paint);
                paint.setTextSize(rowHeight * 0.2f);
                canvas.drawText(day.getLunar(), x, top + rowHeight * 0.8f, paint);
            }
        }

        private boolean isToday(Calendar day) {
            return day.getYear() == today.getYear() && day.getMonth() == today.getMonth() && day.getDay() == today.getDay();
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
                // The column is capped at 6 so a touch on the right edge stays in the last column.
                int column = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
                int index = (int) (event.getY() / rowHeight) * 7 + column;
                Calendar first = firstDay();
                // Reverses the drawing layout; e.g. with offset 3, a tap in row 1 column 0 is
                // index 7 and day 7 - 3 + 1 = 5. Blank cells give days outside 1 to the month's
                // length and are ignored.
                int day = index - (first.get(java.util.Calendar.DAY_OF_WEEK) - 1) + 1;
                if (day >= 1 && day <= first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)) {
                    onDayClick(dayOf(showYear, showMonth, day));
                }
            }
            // Every event is consumed so that the ACTION_UP of the same gesture reaches this view.
            return true;
        }
    }

    /**
     * Told of taps on days: out-of-range ones, and accepted ones that become the selection.
     */
    public interface OnCalendarChangeListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }

    /**
     * Told of the year shown each time showYearView runs.
     */
    public interface OnYearChangeListener {
        void onYearChange(int year);
    }
}
