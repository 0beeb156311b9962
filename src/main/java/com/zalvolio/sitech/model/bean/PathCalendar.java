/*
 * Holds a date window as separate year, month and day ints for a minimum and a maximum, plus a
 * flag that starts true and is read and written through isClearSelectedDate and
 * setClearSelectedDate.
 */
package com.zalvolio.sitech.model.bean;

public class PathCalendar {
    private int maxYear;
    private int maxYearDay;
    private int maxYearMonth;
    private int minYear;
    private int minYearDay;
    private int minYearMonth;
    /**
     * Starts true, unlike the int bounds, which read 0 until their setters run.
     */
    private boolean isClearSelectedDate = true;

    public int getMaxYear() {
        return maxYear;
    }

    public int getMaxYearDay() {
        return maxYearDay;
    }

    public int getMaxYearMonth() {
        return maxYearMonth;
    }

    public int getMinYear() {
        return minYear;
    }

    public int getMinYearDay() {
        return minYearDay;
    }

    public int getMinYearMonth() {
        return minYearMonth;
    }

    public boolean isClearSelectedDate() {
        return isClearSelectedDate;
    }

    public void setClearSelectedDate(boolean clearSelectedDate) {
        isClearSelectedDate = clearSelectedDate;
    }

    /**
     * None of the setters check ranges or ordering, so a minimum later than the maximum, or a
     * month or day out of range, is stored and returned unchanged.
     */
    public void setMaxYear(int maxYear) {
        this.maxYear = maxYear;
    }

    public void setMaxYearDay(int maxYearDay) {
        this.maxYearDay = maxYearDay;
    }

    public void setMaxYearMonth(int maxYearMonth) {
        this.maxYearMonth = maxYearMonth;
    }

    public void setMinYear(int minYear) {
        this.minYear = minYear;
    }

    public void setMinYearDay(int minYearDay) {
        this.minYearDay = minYearDay;
    }

    public void setMinYearMonth(int minYearMonth) {
        this.minYearMonth = minYearMonth;
    }
}
