package com.zalvolio.sitech.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day strings ("yyyy-MM-dd") and their bounds in milliseconds, plus the date and duration texts
 * the trip, charge and forum screens show.
 */
public class CalendarUtil {
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    public static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(millis);
    }

    public static String formatDate(String pattern, long millis) {
        return format(pattern, millis);
    }

    /**
     * Month title of a calendar page, e.g. "2018年3月"; the day is not shown.
     */
    public static String formatDate(int year, int month, int day) {
        return year + "年" + month + "月";
    }

    /**
     * Clock time of a trip in the list, e.g. "14:05".
     */
    public static String formatTime(long millis) {
        return format("HH:mm", millis);
    }

    public static String formatCalendar(Calendar calendar) {
        return format(DAY_PATTERN, calendar.getTimeInMillis());
    }

    public static String today() {
        return format(DAY_PATTERN, System.currentTimeMillis());
    }

    /**
     * The day as a Calendar at 00:00; an unreadable date gives today.
     */
    public static Calendar parseDate(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(DAY_PATTERN, Locale.CHINA).parse(date));
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * Whether the text is a valid day.
     */
    public static boolean checkDate(String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(DAY_PATTERN, Locale.CHINA);
            format.setLenient(false);
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    public static long dateToMillis(String date) {
        return getDayStart(date);
    }

    public static long getDayStart(String date) {
        return parseDate(date).getTimeInMillis();
    }

    /**
     * The last millisecond of the day.
     */
    public static long getDayEnd(String date) {
        Calendar calendar = parseDate(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    public static String previousDay(String date) {
        Calendar calendar = parseDate(date);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return formatCalendar(calendar);
    }

    public static String nextDay(String date) {
        Calendar calendar = parseDate(date);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return formatCalendar(calendar);
    }

    public static boolean isToday(String date) {
        return today().equals(date);
    }

    public static long durationMinutes(long startMillis, long endMillis) {
        return (endMillis - startMillis) / 60000;
    }

    /**
     * Minutes as "h小时m分钟", or "m分钟" under an hour.
     */
    public static String formatMinutes(int minutes) {
        return minutes >= 60 ? minutes / 60 + "小时" + minutes % 60 + "分钟" : minutes + "分钟";
    }

    /**
     * A remaining time in seconds as milliseconds; an unreadable value gives 0.
     */
    public static long toMillis(String seconds) {
        try {
            return Long.parseLong(seconds.trim()) * 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
