/*
 * Turns numbers and distances into display strings with DecimalFormat, whose default rounding is
 * HALF_EVEN, and with BigDecimal where half-up rounding is wanted. The String-taking methods parse
 * first and return "" or a fallback instead of throwing.
 */
package com.zalvolio.sitech.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import common.StringUtils;

public class NumberFormatUtils {


    public static String formatTwoDecimals(double value) {
        // "0.00" always shows two decimals and a leading zero: 1.5 gives "1.50".
        DecimalFormat df = new DecimalFormat("0.00");

        return df.format(value);
    }

    public static String formatFloat(float value) {
        // ".00" has no integer digit, so values below 1 lose the leading zero: 0.5 gives ".50".
        DecimalFormat df = new DecimalFormat(".00");
        return df.format(value);
    }

    public static String parseAndFormat(String value) {
        if (StringUtils.isEmpty(value))
            return "";

        // An unparseable string leaves db at 0, giving "0.00"; only empty input yields "".
        double db = 0;
        try {
            db = Double.parseDouble(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatTwoDecimals(db);
    }

    public static String formatDistance(double distanceD) {
        // Anything under 1, negatives included, shows as "1米"; 999.5 rounds half-up to "1000米";
        // 1234 becomes 1.234 and shows as "1.2公里".
        if (distanceD < 1) {
            return "1米";
        } else if (distanceD >= 1 && distanceD < 1000) {
            return roundToInt(distanceD) + "米";
        } else {
            return formatOneDecimal(distanceD / 1000) + "公里";
        }
    }


    /**
     * 四舍五入取整
     */
    public static int roundToInt(double number) {
        int result = 0;
        try {
            // new BigDecimal(double) takes the exact binary value and HALF_UP rounds halves away
            // from zero, so 2.5 gives 3 and -2.5 gives -3; a result outside int range fails
            // parseInt and 0 is returned.
            result = Integer.parseInt(new BigDecimal(number).setScale(0,
                    BigDecimal.ROUND_HALF_UP).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 除以2，结果为整数时不带小数部分
     */
    public static String formatHalfValue(int consumptionY) {
        String consumption = "";
        double half = consumptionY / 2.0;
        // An odd input leaves a .5 fraction, e.g. 5 gives "2.5"; an even input prints without
        // decimals, e.g. 4 gives "2".
        if (half > Math.floor(half)) {
            consumption = String.valueOf(half);
        } else {
            consumption = String.valueOf((int) Math.floor(half));
        }
        return consumption;
    }

    /**
     * 处理小数点
     */
    public static String formatTrimmed(double value) {
        // "#.##" keeps at most two decimals and drops trailing zeros: 3.10 gives "3.1" and 2.0
        // gives "2".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(value);
    }

    /**
     * 处理小数点
     */
    public static String formatTrimmedString(String value) {
        String result = "";
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        try {
            result = formatTrimmed(Double.valueOf(value));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 七天日期平均值
     */
    public static long averageDayMillis() {
        long todayEnd = CalendarUtils.getTodayEnd();
        long sevenDay = CalendarUtils.getSevenDaysAgoStart();
        // The span runs from midnight seven days back to 23:59:59 today, eight calendar days less
        // one second, before dividing by 7.
        return (todayEnd - sevenDay) / 7;
    }


    /**
     * 格式化Double成整数
     */
    public static String formatInteger(Double value) {
        String result = "";
        if (null != value) {
            // "#" rounds half-even to a whole number: 2.5 gives "2" and 3.5 gives "4"; null gives
            // "".
            result = new DecimalFormat("#").format(value);
        }
        return result;
    }

    /**
     * 格式化String成小数点后6位
     */
    public static String formatDecimalSix(String value) {
        String result = "";
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        try {
            double number = Double.parseDouble(value);
            result = new DecimalFormat("#.######").format(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 格式化String成整数
     */
    public static String formatIntegerString(String value) {
        String result = "";
        if (StringUtils.isEmpty(value)) {
            return "";
        }
        try {
            double number = Double.parseDouble(value);
            result = new DecimalFormat("#").format(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 格式化度保留一位小数
     */
    public static String formatOneDecimal(double degree) {
        String result = "0";
        try {
            result = new DecimalFormat("#.0").format(degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean isOdd(int i) {
        // The low-bit test also holds for negatives in two's complement, e.g. -3 & 1 is 1.
        return (i & 1) == 1;
    }

    /**
     * Same test as isOdd, but as an instance method it needs a NumberFormatUtils object.
     */
    public String parityText(int a) {
        if ((a & 1) == 1) {
            return "奇数";
        } else {
            // a is even
            return "偶数";
        }
    }
}
