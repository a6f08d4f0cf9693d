package com.landarix.daviky.ui.date.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * Enabled by AlarmReceiver whenever an alarm is set or cancelled. It acts only on BOOT_COMPLETED.
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Same one-week interval as AlarmReceiver.millWeek.
     */
    private static final long millWeek = 604800000;

    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is checked for null first because equals is called on it next.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Calendar calendar = Calendar.getInstance();

            AlarmReceiver alarmReceiver = new AlarmReceiver();
            getAllReminder();
            int month = 0;
            for (int i = 0; i < 4; i++) {
                month -= 1;
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.YEAR, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
        }
    }

    private void getAllReminder() {

    }

    /**
     * Same month search as AlarmReceiver.getNewDayInterval, except the year is read back from the
     * calendar on each wrap.
     */
    public static long getNewDayInterval(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        while (true) {
            if (month >= 11) {
                month = 0;
                calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
                calendar.set(Calendar.MONTH, month);
            } else {
                calendar.set(Calendar.MONTH, month);
            }
            if (day <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                break;
            }
            month = month + 1;
        }
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        Calendar calendar2 = Calendar.getInstance();
        long time1 = calendar.getTimeInMillis();
        long time2 = calendar2.getTimeInMillis();
        return time1 - time2;
    }
}
