/*
 * Computes local-time instants and month ranges with java.util.Calendar in the default time zone;
 * each method starts from a fresh Calendar.getInstance(), so no state is shared between calls. The
 * week helpers treat Monday as the first day and Sunday as the last. buildMonthCalendars produces
 * one PathCalendar per month, and indexOfDate searches such a list for the first range that holds
 * a date string.
 */
package com.zalvolio.sitech.util;

import com.zalvolio.sitech.model.bean.PathCalendar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import common.StringUtils;

public class CalendarUtils {
    /**
     * 获取7天前的0点时间
     */
    public static long getSevenDaysAgoStart() {
        Calendar cal = Calendar.getInstance();
        // The lenient Calendar rolls a negative day into the previous month: day 3 minus 7 is day
        // -4, which resolves to the 26th when the prior month has 30 days. The six-field set()
        // below leaves MILLISECOND unchanged, so the result carries the current millisecond.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - 7);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 计算指定日期的月份最大天数
     */
    public static int getMonthLastDay(String date) {
        // 格式化日期
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // If parsing fails the calendar keeps the current date, so the result is the length of
            // the current month.
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 获取某月最小天数
        int firstDay = 1;
        // 设置日历中月份的第一天
        calendar.set(Calendar.DAY_OF_MONTH, firstDay);
        // 加一个月
        calendar.add(Calendar.MONTH, 1);
        // 下个月1号减一天，刚好是当月最后一天
        calendar.add(Calendar.DATE, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 获取本周周1的0点时间
     */
    public static long getWeekStart() {
        Calendar cal = Calendar.getInstance();
        int idx = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 renumbers
        // Monday=1 to Sunday=7. On a Wednesday idx is 3 and the date moves back 2 days; on a
        // Sunday idx is 7 and it moves back 6.
        idx = idx == 0 ? 7 : idx;
        cal.add(Calendar.DATE, -idx + 1);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return cal.getTimeInMillis();
    }

    /**
     * 获取日历列表
     *
     * @param minMonth 最小月yyyy-mm
     * @param maxMonth 最大月yyyy-mm
     */
    public static List<PathCalendar> buildMonthCalendars(String minMonth, String maxMonth) {
        List<PathCalendar> calendarList = new ArrayList<>();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Calendar min = Calendar.getInstance();
            Calendar max = Calendar.getInstance();
            min.setTime(sdf.parse(minMonth));
            // Parsed months sit at midnight on day 1; max is moved to day 2 so the strict before()
            // test still admits the max month itself, e.g. a min one month before the max gives
            // two entries.
            min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), 1);
            max.setTime(sdf.parse(maxMonth));
            max.set(max.get(Calendar.YEAR), max.get(Calendar.MONTH), 2);

            while (min.before(max)) {
                PathCalendar calendar = new PathCalendar();
                calendar.setMinYear(min.get(Calendar.YEAR));
                calendar.setMinYearMonth(min.get(Calendar.MONTH) + 1);
                calendar.setMinYearDay(1);
                calendar.setMaxYear(min.get(Calendar.YEAR));
                calendar.setMaxYearMonth(min.get(Calendar.MONTH) + 1);
                // Day 31 is used for every month regardless of its real length.
                calendar.setMaxYearDay(31);

                calendarList.add(calendar);
                min.add(Calendar.MONTH, 1);
            }
            //最后一项的maxDay是今天
            PathCalendar lastCalendar = calendarList.get(calendarList.size() - 1);
            Calendar now = Calendar.getInstance();
            lastCalendar.setMaxYearDay(now.get(Calendar.DAY_OF_MONTH));

        } catch (Exception e) {
            // A min month after the max month leaves the list empty, so get(size - 1) throws and
            // the catch returns the empty list; a parse failure likewise returns an empty list.
            e.printStackTrace();
        }

        return calendarList;
    }

    /**
     * 遍历找到对应的index
     */
    public static int indexOfDate(List<PathCalendar> calendarList, String targetDate) {
        // Returns the first entry whose range holds the date. A missing date, empty list or no
        // match also gives 0. The min value starts at midnight; the max value keeps the current
        // time of day, because only year, month and day are set.
        int target = 0;//默认0
        if (calendarList == null || calendarList.size() == 0) {
            return 0;
        }
        if (StringUtils.isEmpty(targetDate)) {
            return 0;
        }
        for (int i = 0; i < calendarList.size(); i++) {
            PathCalendar calendar = calendarList.get(i);
            if (calendar == null) {
                continue;
            }

            Calendar min = Calendar.getInstance();
            min.set(calendar.getMinYear(), calendar.getMinYearMonth() - 1, calendar.getMinYearDay(), 0, 0, 0);
            min.set(Calendar.MILLISECOND, 0);

            Calendar max = Calendar.getInstance();
            max.set(calendar.getMaxYear(), calendar.getMaxYearMonth() - 1, calendar.getMaxYearDay());

            long target_ = CalendarUtil.dateToMillis(targetDate);
            if (target_ >= min.getTimeInMillis() && target_ <= max.getTimeInMillis()) {
                target = i;
                break;
            }

        }
        return target;
    }

    /**
     * 获取本周周天的23:59:59时间
     */
    public static long getWeekEnd() {
        Calendar cal = Calendar.getInstance();
        int idx = cal.get(Calendar.DAY_OF_WEEK) - 1;
        idx = idx == 0 ? 7 : idx;
        // Moves forward 7 - idx days to Sunday, e.g. Wednesday (idx 3) gains 4 days; on a Sunday
        // it stays put.
        cal.add(Calendar.DATE, -idx + 7);
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return cal.getTimeInMillis();
    }

    /**
     * 获取今天的23:59:59时间
     */
    public static long getTodayEnd() {
        Calendar cal = Calendar.getInstance();
        // Only hour, minute and second are forced; the current millisecond stays.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return cal.getTimeInMillis();
    }
}
