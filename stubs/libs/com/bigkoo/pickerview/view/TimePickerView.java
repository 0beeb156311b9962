// Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView is not served on Maven Central): wheels for a date and time; returnData hands the picked date to the listener.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final TimePickerBuilder options;
    private final FrameLayout root;
    private final WheelView[] wheels = new WheelView[6];
    private final Calendar start, end;
    private Dialog dialog;
    private boolean lunar;

    public TimePickerView(TimePickerBuilder options) {
        this.options = options;
        // Without a range, years run from 100 before to 100 after the current year. The library
        // defaults to 1900 through 2100.
        start = options.startDate != null ? options.startDate : yearsFromNow(-100);
        end = options.endDate != null ? options.endDate : yearsFromNow(100);
        root = new FrameLayout(options.context);
        root.setBackgroundColor(options.outSideColor);
        root.setOnClickListener(v -> dismiss());
        View content = LayoutInflater.from(options.context).inflate(options.layoutRes, root, false);
        content.setBackgroundColor(options.bgColor);
        content.setClickable(true);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = android.view.Gravity.BOTTOM;
        root.addView(content, lp);
        if (options.customListener != null) {
            options.customListener.customLayout(content);
        }
        int id = options.context.getResources().getIdentifier("timepicker", "id", options.context.getPackageName());
        View group = id == 0 ? null : content.findViewById(id);
        if (!(group instanceof ViewGroup)) {
            throw new IllegalStateException("the picker layout needs a ViewGroup @id/timepicker");
        }
        setUpWheels((ViewGroup) group);
        setDate(options.date != null ? options.date : Calendar.getInstance());
    }

    private static Calendar yearsFromNow(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return c;
    }

    /** Uses the WheelViews in the group in order and adds the missing ones. */
    private void setUpWheels(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount() && n < 6; i++) {
            if (group.getChildAt(i) instanceof WheelView) wheels[n++] = (WheelView) group.getChildAt(i);
        }
        for (; n < 6; n++) {
            wheels[n] = new WheelView(options.context);
            group.addView(wheels[n], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }
        for (int i = 0; i < 6; i++) {
            wheels[i].setTextColorCenter(options.textColorCenter);
            wheels[i].setTextColorOut(options.textColorOut);
            wheels[i].setVisibility(options.type.length > i && options.type[i] ? View.VISIBLE : View.GONE);
        }
        // the days follow the chosen year and month
        wheels[0].setOnItemSelectedListener(index -> fillDays());
        wheels[1].setOnItemSelectedListener(index -> fillDays());
    }

    private void setDate(Calendar date) {
        wheels[0].setItems(numbers(start.get(Calendar.YEAR), end.get(Calendar.YEAR), LABELS[0]));
        wheels[0].setCurrentItem(date.get(Calendar.YEAR) - start.get(Calendar.YEAR));
        wheels[1].setItems(numbers(1, 12, LABELS[1]));
        wheels[1].setCurrentItem(date.get(Calendar.MONTH));
        fillDays();
        wheels[2].setCurrentItem(date.get(Calendar.DAY_OF_MONTH) - 1);
        int[] max = {23, 59, 59};
        for (int i = 3; i < 6; i++) {
            wheels[i].setItems(numbers(0, max[i - 3], LABELS[i]));
            wheels[i].setCurrentItem(date.get(FIELDS[i]));
        }
    }

    private void fillDays() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        int day = wheels[2].getCurrentItem();
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        wheels[2].setItems(numbers(1, days, LABELS[2]));
        wheels[2].setCurrentItem(Math.min(day, days - 1));
    }

    private static List<String> numbers(int from, int to, String label) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) list.add(i + label);
        return list;
    }

    /** The date on the wheels, kept within the range. */
    private Date getDate() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(start.get(Calendar.YEAR) + wheels[0].getCurrentItem(), wheels[1].getCurrentItem(), 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(wheels[2].getCurrentItem() + 1, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        for (int i = 3; i < 6; i++) {
            c.set(FIELDS[i], wheels[i].getCurrentItem());
        }
        // Out-of-range picks are clamped only here, when read, because the wheels list every month
        // and day even in the range's first and last years. The library narrows its wheels at the
        // ends of the range instead.
        if (c.before(start)) {
            // the wheels show whole seconds: the range's start without its milliseconds
            c.setTimeInMillis(start.getTimeInMillis() - start.get(Calendar.MILLISECOND));
            return c.getTime();
        }
        if (c.after(end)) return end.getTime();
        return c.getTime();
    }

    /** Hands the picked date to the OnTimeSelectListener. */
    public void returnData() {
        if (options.timeSelectListener != null) {
            // The view argument is always null in this stub. The library passes the view that was
            // clicked.
            options.timeSelectListener.onTimeSelect(getDate(), null);
        }
    }

    public void setLunarCalendar(boolean lunar) {
        // Only the flag is stored, and the wheels stay solar. The library rebuilds its wheels for
        // the lunar calendar.
        this.lunar = lunar;
    }

    public boolean isLunarCalendar() {
        return lunar;
    }

    public void show() {
        if (isShowing()) {
            return;
        }
        if (options.isDialog) {
            dialog = new Dialog(options.context);
            dialog.setContentView(root);
            dialog.show();
        } else {
            ViewGroup decor = ((Activity) options.context).findViewById(android.R.id.content);
            decor.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return dialog != null ? dialog.isShowing() : root.getParent() != null;
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        } else if (root.getParent() != null) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
    }
}
