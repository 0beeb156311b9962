/*
 * Chart axis formatter that reads each value as epoch milliseconds and names its weekday from a
 * seven-entry labels array ordered Monday first, so labels[6] is Sunday. The weekday comes from
 * Calendar in the device's default time zone.
 */
package com.zalvolio.sitech.module.battery;

import com.zalvolio.sitech.util.CalendarUtils;
import com.zalvolio.sitech.util.NumberFormatUtils;

import java.util.Calendar;

import app.util2.Logger2;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class WeekdayLabelFormatter extends ValueFormatter {
    private String[] labels;

    public WeekdayLabelFormatter(String[] labels) {
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value) {
        Logger2.debug("", "x->value=" + value);
        NumberFormatUtils.averageDayMillis();
        CalendarUtils.getSevenDaysAgoStart();
        CalendarUtils.getTodayEnd();
        Calendar calendar = Calendar.getInstance();
        // The float is cast straight to long, so x values are read as millisecond timestamps.
        calendar.setTimeInMillis((long) value);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so each day is matched by name
        // rather than used as an index.
        int dateOrdinal = calendar.get(Calendar.DAY_OF_WEEK);
        try {
            if (Calendar.MONDAY == dateOrdinal) {
                return labels[0];
            } else if (Calendar.TUESDAY == dateOrdinal) {
                return labels[1];
            } else if (Calendar.WEDNESDAY == dateOrdinal) {
                return labels[2];
            } else if (Calendar.THURSDAY == dateOrdinal) {
                return labels[3];
            } else if (Calendar.FRIDAY == dateOrdinal) {
                return labels[4];
            } else if (Calendar.SATURDAY == dateOrdinal) {
                return labels[5];
            } else if (Calendar.SUNDAY == dateOrdinal) {
                return labels[6];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
