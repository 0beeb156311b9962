package com.zalvolio.sitech.view.calendar.project;

import android.icu.util.ChineseCalendar;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One day of the calendar view: year, month (1 to 12) and day, with its lunar text and optional
 * marks (schemes). Being a java.util.Calendar, it goes straight into CalendarUtil's day helpers.
 */
public class Calendar extends GregorianCalendar {
    private static final String[] NUMBERS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
    private static final String[] MONTHS = {"正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊"};
    private int schemeColor;
    private String scheme;
    private final List<Scheme> schemes = new ArrayList<>();

    public Calendar() {
        clear();
    }

    /**
     * The day of the given calendar, at 00:00.
     */
    public Calendar(java.util.Calendar day) {
        this();
        setYear(day.get(YEAR));
        setMonth(day.get(MONTH) + 1);
        setDay(day.get(DAY_OF_MONTH));
    }

    public int getYear() {
        return get(YEAR);
    }

    public void setYear(int year) {
        set(YEAR, year);
    }

    public int getMonth() {
        return get(MONTH) + 1;
    }

    public void setMonth(int month) {
        set(MONTH, month - 1);
    }

    public int getDay() {
        return get(DAY_OF_MONTH);
    }

    public void setDay(int day) {
        set(DAY_OF_MONTH, day);
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public void addScheme(Scheme scheme) {
        schemes.add(scheme);
    }

    public void addScheme(int color, String text) {
        Scheme item = new Scheme();
        item.color = color;
        item.text = text;
        schemes.add(item);
    }

    /**
     * The Chinese calendar day, e.g. "初八"; the first day of a lunar month shows the month
     * instead, e.g. "腊月" or "闰四月".
     */
    public String getLunar() {
        ChineseCalendar lunar = new ChineseCalendar(getTime());
        int month = lunar.get(ChineseCalendar.MONTH) + 1;
        int day = lunar.get(ChineseCalendar.DAY_OF_MONTH);
        if (day == 1) {
            return (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "") + MONTHS[month - 1] + "月";
        }
        if (day <= 10) {
            return "初" + NUMBERS[day];
        }
        if (day < 20) {
            return "十" + NUMBERS[day - 10];
        }
        if (day == 20 || day == 30) {
            return NUMBERS[day / 10] + "十";
        }
        return "廿" + NUMBERS[day - 20];
    }

    /**
     * A coloured mark with a short text shown on a day.
     */
    public static class Scheme {
        int color;
        String text;
    }
}
