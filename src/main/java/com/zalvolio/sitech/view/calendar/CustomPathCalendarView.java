/*
 * Wraps a full-size vertical list of month calendars, fed by a CalendarAdapter, on a white
 * background. It listens to the adapter, and when a date is chosen it hides itself before passing
 * the date to the listener set by setMyOnClickListener. setData loads the months together with a
 * selected day and scrolls to that day's month when CalendarUtils finds it.
 */
package com.zalvolio.sitech.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.adapter.CalendarAdapter;
import com.zalvolio.sitech.model.bean.PathCalendar;
import com.zalvolio.sitech.util.CalendarUtils;
import com.zalvolio.sitech.view.CustomCalendarView;

import java.util.List;

/**
 * The trip screen's date picker: one calendar per month in a list. It starts hidden; picking a
 * day hides it again and reports the day as "yyyy-MM-dd".
 */
public class CustomPathCalendarView extends FrameLayout {
    private final RecyclerView monthList;
    private final CalendarAdapter adapter;
    private CustomCalendarView.OnDateSelectedListener listener;

    public CustomPathCalendarView(Context context) {
        this(context, null);
    }

    public CustomPathCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        monthList = new RecyclerView(context);
        monthList.setLayoutManager(new LinearLayoutManager(context));
        // The adapter starts with no data; setData supplies the months later.
        adapter = new CalendarAdapter(context, null);
        adapter.setOnCalendarListener(new CalendarAdapter.OnCalendarListener() {
            // Item clicks and clears are ignored; only a chosen date is acted on.
            @Override
            public void onItemClick(View view, int position) {
            }

            @Override
            public void onClear() {
            }

            @Override
            public void onDateSelected(String date) {
                // Hiding comes first, so the listener already sees the picker closed.
                setVisibility(GONE);
                if (listener != null) {
                    listener.onDateSelected(date);
                }
            }
        });
        monthList.setAdapter(adapter);
        addView(monthList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setVisibility(GONE);
    }

    /**
     * The months to offer and the day shown as selected; the list scrolls to that day's month.
     */
    public void setData(List<PathCalendar> months, String selectedDate) {
        adapter.setDatasWithDate(months, selectedDate);
        int index = CalendarUtils.indexOfDate(months, selectedDate);
        // A negative index, such as for a date in none of the months, leaves the scroll position
        // as it is.
        if (index >= 0) {
            monthList.scrollToPosition(index);
        }
    }

    public void setMyOnClickListener(CustomCalendarView.OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
