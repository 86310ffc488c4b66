// Stand-in for com.haibin.calendarview.Calendar (the haibin CalendarView library), which no
// registry serves. Written from the app's home tab: only the members it calls.
package com.haibin.calendarview;

/** One day of the calendar, with the mark ("scheme") the app puts on it. */
public class Calendar {
    private int year;
    private int month;
    private int day;
    private int schemeColor;
    private String scheme;

    public Calendar() {
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /** 1..12. */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setSchemeColor(int schemeColor) {
        this.schemeColor = schemeColor;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /** The day alone, zero-padded yyyyMMdd (e.g. "20240305"), whatever its mark: the key of a day. */
    @Override
    public String toString() {
        return year + (month < 10 ? "0" : "") + month + (day < 10 ? "0" : "") + day;
    }
}
