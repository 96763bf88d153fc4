/*
 * Stand-in for the xiaowu sign-in calendar (com.xiaowu.calendar.CustomDate), a vendored widget with
 * no published artifact: a calendar day as year, month (1-12), day of month and day of week
 * (0 = Sunday).
 */
package com.xiaowu.calendar;

import java.io.Serializable;
import java.util.Calendar;

public class CustomDate implements Serializable {

    private static final long serialVersionUID = 1L;

    public int year;
    public int month;
    public int day;
    public int week;

    public CustomDate(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        this.year = calendar.get(Calendar.YEAR);
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);
        this.week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /** Today. */
    public CustomDate() {
        this(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
    }

    /** The same year and month on another day. */
    public static CustomDate modifiDayForObject(CustomDate date, int day) {
        return new CustomDate(date.year, date.month, day);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getWeek() {
        return week;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
