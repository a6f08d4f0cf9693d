/*
 * Holds one alarm time for a list row as the string "hour:minute:flag", where, as built here, hour
 * runs 1 to 12, minute is unpadded and the flag is 0 before noon and 1 from noon on. The
 * no-argument and one-argument constructors fill it from the current clock, the two-argument one
 * stores the given string as is, and setFutureTime rebuilds it shifted by whole hours.
 */
package com.landarix.daviky.model;

import java.util.Calendar;

public class AlarmTimBean {

    private long id = -1;
    private boolean deleteEnable = true;  // 是否显示可删除的小叉叉
    private String time = "1:1:0";
    private boolean expand;

    public AlarmTimBean(boolean expand)
    {
        this.expand = expand;
        getCalendarTime();
    }

    public AlarmTimBean(boolean expand, String time)
    {
        this.expand = expand;
        this.time = time;
    }


    public AlarmTimBean()
    {
        this(false);

    }

    // 获取当前日历时间
    private void getCalendarTime()
    {
        StringBuilder stringBuilder = new StringBuilder();

        Calendar calendar = Calendar.getInstance();

        // HOUR (0 to 11) gives the 12-hour value and HOUR_OF_DAY (0 to 23) gives the half-day
        // flag; e.g. 00:05 becomes "12:5:0" and 13:07 becomes "1:7:1".
        int hour = calendar.get(Calendar.HOUR);
        int minute = calendar.get(Calendar.MINUTE);
        int allHour = calendar.get(Calendar.HOUR_OF_DAY);

        if (hour == 0){

            hour = 12;
        }
        stringBuilder.append(hour).append(":").append(minute).append(":").append(allHour < 12 ? 0 : 1);

        time = stringBuilder.toString();
    }

    // 设置为给定时间往后推若干小时的时间
    public void setFutureTime(String time, int plusHour) {

        // Does nothing unless the string splits into exactly three parts; a non-numeric hour or
        // flag throws NumberFormatException, and the minute is copied as text.
        String[] date = time.split(":");
        if (date.length == 3){

            String minute = date[1];
            String amOrPm = date[2];
            // % 12 turns 12 into 0 before a non-zero flag adds 12; e.g. "11:30:1" plus 2 hours
            // gives 23, then (23 + 2) % 24 = 1, written as "1:30:0".
            int hour = Integer.parseInt(date[0]) % 12;  // 12小时制

            if (Integer.parseInt(amOrPm) != 0){

                hour += 12;
            }

            // Hour of day 0..23, wrapping past midnight; hours 0 and 12 are written as 12.
            hour = (hour + plusHour) % 24;

             this.time = (hour % 12 == 0 ? 12 : hour % 12) + ":" + minute + ":" + (hour < 12 ? 0 : 1);
        }
    }

    public boolean isExpand() {
        return expand;
    }

    public void setExpand(boolean expand) {
        this.expand = expand;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isDeleteEnable() {
        return deleteEnable;
    }

    public void setDeleteEnable(boolean deleteEnable) {
        this.deleteEnable = deleteEnable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
