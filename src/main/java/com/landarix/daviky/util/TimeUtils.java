/*
 * Formats and converts calendar values for display. Weekdays and the day of the month are read
 * from java.util.Calendar, which uses the device's default time zone and locale. One method builds
 * an HTML snippet showing the weekday and the date. Another maps Calendar weekday constants to
 * localized string resources. getCurrentWeek renumbers today's weekday so the week starts on
 * Monday.
 */
package com.landarix.daviky.util;

import android.content.Context;

import com.landarix.daviky.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeUtils {
    /**
     * A Wednesday yields "WED" inside the first font tag, followed by the date as two-digit month,
     * two-digit day and four-digit year inside the second. The string is HTML meant for an
     * HTML-aware text view.
     */
    public static String getWeekDataStr(Context context, Calendar calendar) {
        String dateStr = "<b><font color = '#ff252a33'>";
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Fixed to English, so the weekday abbreviation and digits ignore the device locale,
        // unlike convertWeekToStr.
        SimpleDateFormat format1 = new SimpleDateFormat("E", Locale.ENGLISH);
        dateStr += format1.format(calendar.getTime()).toUpperCase(Locale.ENGLISH);
        dateStr += "  </font><font color = '#abaeb3'>   ";
        SimpleDateFormat format2 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        dateStr += format2.format(calendar.getTime());
        dateStr += "</font></b>";
        return dateStr;
    }

    public static String convertWeekToStr(Context context, int week) {
        // Expects Calendar.DAY_OF_WEEK values 1 to 7; any other value falls back to the Sunday
        // string.
        switch (week) {
            case Calendar.SUNDAY:
                return context.getString(R.string.sun);
            case Calendar.MONDAY:
                return context.getString(R.string.mon);
            case Calendar.TUESDAY:
                return context.getString(R.string.tue);
            case Calendar.WEDNESDAY:
                return context.getString(R.string.wed);
            case Calendar.THURSDAY:
                return context.getString(R.string.thu);
            case Calendar.FRIDAY:
                return context.getString(R.string.fri);
            case Calendar.SATURDAY:
                return context.getString(R.string.sat);
            default:
                return context.getString(R.string.sun);
        }
    }

    public static int getCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 through Saturday as 7; this maps Sunday to 7 and shifts the
        // rest down, so Monday (2) becomes 1 and Saturday (7) becomes 6.
        if (week == Calendar.SUNDAY) {
            week = 7;
        } else {
            week -= 1;
        }
        return week;
    }

    public static int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        // Day of month is 1-based, from 1 up to 31.
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
