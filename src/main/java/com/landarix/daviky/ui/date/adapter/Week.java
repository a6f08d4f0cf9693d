package com.landarix.daviky.ui.date.adapter;

import android.content.Context;

import com.landarix.daviky.R;

/**
 * The days of the week in week order. getDay() numbers Monday 1 through Sunday 7, the numbers the
 * alarm receiver and the main screen compare with today.
 */
public enum Week {
    MONDAY(1, "WEEKDAYS", R.string.monday, R.string.mon),
    TUESDAY(2, "WEEKDAYS", R.string.tuesday, R.string.tue),
    WEDNESDAY(3, "WEEKDAYS", R.string.wednesday, R.string.wed),
    THURSDAY(4, "WEEKDAYS", R.string.thursday, R.string.thu),
    FRIDAY(5, "WEEKDAYS", R.string.friday, R.string.fri),
    SATURDAY(6, "WEEKEND", R.string.saturday, R.string.sat),
    SUNDAY(7, "WEEKEND", R.string.sunday, R.string.sun);

    private final int day;
    private final String type;
    private final int nameRes;
    private final int abRes;

    Week(int day, String type, int nameRes, int abRes) {
        this.day = day;
        this.type = type;
        this.nameRes = nameRes;
        this.abRes = abRes;
    }

    public int getDay() {
        return day;
    }

    /**
     * "WEEKDAYS" for Monday to Friday, "WEEKEND" for Saturday and Sunday.
     */
    public String getType() {
        return type;
    }

    public String getWeek(Context context) {
        return context.getString(nameRes);
    }

    /**
     * The abbreviation of the day numbered day (1 = Monday); an unknown number gives "".
     */
    public static String getAbWeek(Context context, int day) {
        for (Week week : values()) {
            if (week.day == day) {
                return context.getString(week.abRes);
            }
        }
        return "";
    }
}
