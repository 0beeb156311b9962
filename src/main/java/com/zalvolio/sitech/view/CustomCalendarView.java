/*
 * Wraps a CalendarView with a header that shows the selected month and day, the year and the lunar
 * text. Each selection is reported to an OnDateSelectedListener as the string from
 * CalendarUtil.formatCalendar. The constructors inflate the layout and bind the views through
 * initContext and initViews, and the header starts on today. Tapping the month-day text switches
 * to the year view for selectedYear and hides the year and lunar lines. onYearChange then writes
 * the browsed year into that text, and onCalendarSelect restores both lines and updates
 * selectedYear. setDateRange limits the selectable dates and shows the lower bound in the title.
 */
package com.zalvolio.sitech.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvolio.sitech.R;
import com.zalvolio.sitech.model.bean.PathCalendar;
import com.zalvolio.sitech.util.CalendarUtil;
import com.zalvolio.sitech.view.calendar.EnglishWeekBar;
import com.zalvolio.sitech.view.calendar.group.GroupRecyclerView;
import com.zalvolio.sitech.view.calendar.project.Calendar;
import com.zalvolio.sitech.view.calendar.project.CalendarView;

public class CustomCalendarView extends LinearLayout implements
        CalendarView.OnCalendarChangeListener,
        CalendarView.OnYearChangeListener,
        View.OnClickListener {
    private TextView dateTitleText;
    TextView monthDayText;
    TextView yearText;
    TextView lunarText;
    CalendarView calendarView;
    RelativeLayout toolLayout;
    TextView currentDayText;
    private int selectedYear;

    private Context context;

    private OnDateSelectedListener listener;

    public CustomCalendarView(Context context) {
        super(context);
        initContext(context);
    }

    public CustomCalendarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }

    public CustomCalendarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContext(context);
    }

    public CustomCalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContext(context);
    }

    private void clearState(){

    }

    /**
     * Builds a Calendar for one day with the given scheme color and text, then appends three more
     * schemes: a default-constructed one and two with a fixed color and text.
     */
    private Calendar buildCalendar(int year, int month, int day, int color, String text) {
        Calendar calendar = new Calendar();
        calendar.setYear(year);
        calendar.setMonth(month);
        calendar.setDay(day);
        calendar.setSchemeColor(color);
        calendar.setScheme(text);
        calendar.addScheme(new Calendar.Scheme());
        calendar.addScheme(0xFF008800, "假");
        calendar.addScheme(0xFF008800, "节");

        return calendar;
    }

    private void initContext(Context context) {
        this.context = context;
        // Inflation must come before initViews, because initViews looks up the children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.custom_calendar_view, this);
        initViews();
    }

    GroupRecyclerView groupRecyclerView;
    private RecyclerView recyclerView;

    private void initViews() {
        dateTitleText = findViewById(R.id.id_tv_date_title);
        monthDayText = findViewById(R.id.tv_month_day);
        yearText = findViewById(R.id.tv_year);
        lunarText = findViewById(R.id.tv_lunar);
        toolLayout = findViewById(R.id.rl_tool);
        calendarView = findViewById(R.id.calendarView);
        calendarView.setWeekBar(EnglishWeekBar.class);
        calendarView.refresh();
        currentDayText = findViewById(R.id.tv_current_day);

        monthDayText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the year grid at the last selected year and shows that year in the
                // month-day text while the year and lunar lines are hidden.
                calendarView.showYearView(selectedYear);
                lunarText.setVisibility(View.GONE);
                yearText.setVisibility(View.GONE);
                monthDayText.setText(String.valueOf(selectedYear));
            }
        });

        findViewById(R.id.fl_current).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        calendarView.setOnCalendarSelectListener(this);
        calendarView.setOnYearChangeListener(this);
        yearText.setText(String.valueOf(calendarView.getCurYear()));
        // selectedYear starts at the current year, so the year view opens there before any date is
        // picked.
        selectedYear = calendarView.getCurYear();
        // The header text is built from the month number, the 月 character, the day number and the
        // 日 character.
        monthDayText.setText(calendarView.getCurMonth() + "月" + calendarView.getCurDay() + "日");
        lunarText.setText("今日");
        currentDayText.setText(String.valueOf(calendarView.getCurDay()));
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCalendarOutOfRange(Calendar calendar) {

    }


    @Override
    public void onYearChange(int year) {
        // While browsing years, only the month-day text changes; selectedYear changes only when a
        // date is selected.
        monthDayText.setText(String.valueOf(year));
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCalendarSelect(Calendar calendar, boolean isClick) {
        // Restores the lines hidden by the year view, then records the year for the next year-view
        // open and notifies the listener.
        lunarText.setVisibility(View.VISIBLE);
        yearText.setVisibility(View.VISIBLE);
        monthDayText.setText(calendar.getMonth() + "月" + calendar.getDay() + "日");
        yearText.setText(String.valueOf(calendar.getYear()));
        lunarText.setText(calendar.getLunar());
        selectedYear = calendar.getYear();
        if (listener != null) {
            listener.onDateSelected(CalendarUtil.formatCalendar(calendar));
        }
    }


    public interface OnDateSelectedListener {
        void onDateSelected(String date);
    }

    public CalendarView getCalendarView() {
        return calendarView;
    }

    public void setDateRange(PathCalendar dateLimited, Calendar selected) {
        // Returns without changes if the calendar view is not bound or no limits are given;
        // selected is passed unchanged to setRange.
        if (calendarView == null || dateLimited == null) {
            return;
        }
        // The title shows only the minimum date of the range.
        dateTitleText.setText(CalendarUtil.formatDate(dateLimited.getMinYear(), dateLimited.getMinYearMonth(), dateLimited.getMinYearDay()));
        calendarView.setRange(dateLimited.getMinYear(), dateLimited.getMinYearMonth(), dateLimited.getMinYearDay(),
                dateLimited.getMaxYear(), dateLimited.getMaxYearMonth(), dateLimited.getMaxYearDay(), selected);
    }

    public void setMyOnClickListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }
}
