package com.zalvolio.sitech.view.calendar.project;

/**
 * Settings the year view cells share: which YearView class draws a month (empty for
 * DefaultYearView) and the range of days that can be picked.
 */
final class YearViewDelegate {
    String yearViewClassPath = "";
    Calendar minDate;
    Calendar maxDate;

    String getYearViewClassPath() {
        return yearViewClassPath;
    }

    Class<?> getYearViewClass() throws ClassNotFoundException {
        return Class.forName(yearViewClassPath);
    }

    /**
     * Whether the day lies in the range; without a range every day does.
     */
    boolean isInRange(Calendar day) {
        return (minDate == null || day.compareTo(minDate) >= 0) && (maxDate == null || day.compareTo(maxDate) <= 0);
    }
}
