package com.zalvolio.sitech.view.calendar.project;

/**
 * One month cell of the year view.
 */
final class YearItem {
    private final int year;
    private final int month;

    YearItem(int year, int month) {
        this.year = year;
        this.month = month;
    }

    int getYear() {
        return year;
    }

    int getMonth() {
        return month;
    }
}
