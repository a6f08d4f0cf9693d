/*
 * Stand-in for com.haibin.calendarview.CalendarUtil (the CalendarView library's date helper,
 * served by no registry here), with only the members the repeat screen calls.
 */
package com.haibin.calendarview;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class CalendarUtil {

    private CalendarUtil() {
    }

    /**
     * The field of date that formatStr picks, as a number: "yyyy" gives the year, "MM" the month
     * (1 = January), "dd" the day of the month.
     */
    public static int getDate(String formatStr, Date date) {
        return Integer.parseInt(new SimpleDateFormat(formatStr, Locale.US).format(date));
    }

    /**
     * Every day of the month (1 = January) of year, keyed by its day of the month.
     */
    public static Map<Integer, Calendar> initCalendarForMonthViewMap(int year, int month) {
        java.util.Calendar date = java.util.Calendar.getInstance();
        date.clear();
        date.set(year, month - 1, 1);
        int days = date.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        Map<Integer, Calendar> map = new HashMap<>();
        for (int day = 1; day <= days; day++) {
            Calendar calendar = new Calendar();
            calendar.setYear(year);
            calendar.setMonth(month);
            calendar.setDay(day);
            map.put(day, calendar);
        }
        return map;
    }
}
