/*
 * Formats millisecond timestamps as display strings: absolute dates, short relative forms,
 * chat-style labels with a Chinese time-of-day word, and countdown text. The chat format picks its
 * layout by comparing the calendar fields of now and of the message, and getDayPeriod supplies the
 * period word from the minutes since midnight.
 */
package com.zalvolio.sitech.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.util2.Logger2;

/**
 * <br>时间格式化类
 */
public class TimeUtils {
    private static final long MINUTE_MILLIS = 60 * 1000;
    private static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    private static final long MONTH_MILLIS = 31 * DAY_MILLIS;
    private static final long RECENT_LIMIT_MILLIS = 372 * DAY_MILLIS;

    /**
     * 毫秒时间戳转化成具体时间字符串
     *
     * @param time 时间
     * @return
     */
    public static String formatDateTime(long time) {
        // Zero and negative times give an empty string; the pattern uses the default locale.
        if (time <= 0) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(time);
    }


    /**
     * Transform with smart date.
     *
     * @param time 时间
     * @return
     */
    public static String formatSmartTime(long time) {
        if (time <= 0) {
            return "";
        }
        long cuTime = new Date().getTime();
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yy-MM-dd");
        long d = cuTime - time;
        // Under a day ago shows HH:mm, more than a day and under 372 days shows MM-dd, and older
        // times keep yy-MM-dd; a future time makes d negative and so also gives HH:mm.
        if (d < DAY_MILLIS) {
            sdf = new SimpleDateFormat("HH:mm");
        } else if (d > DAY_MILLIS && d < 372 * DAY_MILLIS) {
            sdf = new SimpleDateFormat("MM-dd");
        }
        return sdf.format(time);
    }

    /**
     * yyyy.MM.dd HH:mm
     *
     * @param timeStamp
     * @return
     */
    public static String formatDotDateTime(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm",
                Locale.CHINA);
        return format.format(timeStamp);
    }

    public static boolean isGapOverFiveMinutes(Long lastMessageTime, Long thisMessageTime) {
        // Both values are cut to whole minutes first, so 10:00:59 and 10:06:00 differ by 6 and
        // count as over five minutes; both must be non-null to unbox.
        return toMinutes(thisMessageTime) - toMinutes(lastMessageTime) > 5;
    }

    public static String formatChatTime(long msgLastTime) {
        if (msgLastTime == 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar msgTime = Calendar.getInstance();
        msgTime.setTimeInMillis(msgLastTime);
        now.setTimeInMillis(System.currentTimeMillis());
        int hour = msgTime.get(Calendar.HOUR_OF_DAY);
        int minutes = msgTime.get(Calendar.MINUTE);
        // The period word is taken from the 24-hour value before the hour is folded to 12-hour
        // form, so 15:07 becomes 下午3:07; hour 12 stays 12 and hour 0 stays 0.
        String dayPeriod = getDayPeriod(hour, msgTime.get(Calendar.MINUTE));
        if (hour > 12) {
            hour = hour - 12;
        }
        // Same day shows the period and time, same year shows M-d, and otherwise yyyy-M-d, with no
        // zero padding on months or days.
        boolean isSameYear = (now.get(Calendar.YEAR) == msgTime.get(Calendar.YEAR));
        boolean isSameMonth = isSameYear
                && (now.get(Calendar.MONTH) == msgTime.get(Calendar.MONTH));
        boolean isSameDay = isSameMonth
                && (now.get(Calendar.DAY_OF_MONTH) == msgTime.get(Calendar.DAY_OF_MONTH));
        // Calendar.MONTH 从0开始计数
        return isSameDay ? dayPeriod + hour + ":" + String.format(Locale.CHINA, "%02d", minutes) :
                isSameYear ? (msgTime.get(Calendar.MONTH) + 1) + "-" + msgTime.get(Calendar.DAY_OF_MONTH) :
                        msgTime.get(Calendar.YEAR) + "-" + (msgTime.get(Calendar.MONTH) + 1) + "-" + msgTime.get(Calendar.DAY_OF_MONTH);
    }

    private static long toMinutes(long timeStamp) {
        return timeStamp / 1000 / 60;
    }

    public static String formatRemainingTime(long remainTimeStamp) {
        if (remainTimeStamp < 0) {
            return "剩余0秒";
        }
        Logger2.log("act", "remaindTime = " + remainTimeStamp);

        // Splits the total seconds into days, hours, minutes and seconds; for example 90061000 ms
        // is 90061 s, giving 1天1时1分1秒.
        long allseconds = remainTimeStamp / 1000;
        long seconds = allseconds % 60;
        long minutes = (allseconds /= 60) % 60;
        long hours = (allseconds /= 60) % 24;
        long day = (allseconds /= 24);
        return day + "天" + hours + "时" + minutes + "分" + seconds + "秒";

    }

    private static String getDayPeriod(int hour, int minutes) {
        // The minutes since midnight pick the word: 1 to 300 gives 凌晨, 301 to 719 gives 上午, 720 to
        // 1080 gives 下午, and 1081 to 1439 or midnight itself gives 晚上.
        int period = hour * 60 + minutes;
        if (period > 0 && period <= 300)
            return "凌晨";
        else if (period > 300 && period < 720)
            return "上午";
        else if (period >= 720 && period <= 1080)
            return "下午";
        else if ((period > 1080 && period <= 1439) || period == 0)
            return "晚上";
        // Only reached for values outside 0 to 1439.
        return "";
    }
}
