/*
 * Rearms reminder alarms after the device finishes booting, since alarms set through AlarmManager
 * don't survive a reboot. On BOOT_COMPLETED it reads every stored reminder synchronously through
 * ReminderManager, rebuilds each active one's time of day from its stored string, and schedules
 * through a fresh AlarmReceiver: setRepeatAlarm once per listed weekday for weekly reminders,
 * setAlarm once per listed day of the month otherwise. It also carries its own getNewDayInterval.
 */
package com.landarix.daviky.ui.date.reminder.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;

import java.util.Calendar;
import java.util.List;

public class BootReceiver extends BroadcastReceiver {
    private static final long millWeek = 604800000;

    public BootReceiver() {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without an action is ignored; only the boot broadcast below triggers
        // rearming.
        if (intent.getAction() == null) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            Calendar calendar = Calendar.getInstance();

            AlarmReceiver alarmReceiver = new AlarmReceiver();
            getAllReminder(context, alarmReceiver);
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

    /**
     * Reads the stored reminders once and arms each active one's alarms as ReminderActivity's Done
     * does: a weekly alarm from the next listed weekday, or one alarm per listed day of this month.
     */
    private void getAllReminder(Context context, AlarmReceiver alarmReceiver) {
        // blockingFirst blocks until the first emitted list arrives, so onReceive waits for the
        // database read.
        List<ReminderEntity> reminders = new ReminderManager(context.getApplicationContext()).getAllReminderList().blockingFirst();
        for (ReminderEntity reminder : reminders) {
            // hour:minute:half-of-day, as ReminderActivity stores it
            String[] times = reminder.getTime().split(":");
            // Inactive reminders and times not split into exactly three parts are skipped.
            if (!reminder.isActive() || times.length != 3) {
                continue;
            }
            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            // A third part of 0 keeps the hour mod 12, anything else adds 12: 7:30 with 1 gives
            // 19:30, and 12:00 with 0 gives 0:00.
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[2]) == 0 ? Integer.parseInt(times[0]) % 12 : Integer.parseInt(times[0]) % 12 + 12);
            calendar.set(Calendar.MINUTE, Integer.parseInt(times[1]));
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            if (reminder.getRepeatType() == ReminderEntity.REPEAT_TYPE_WEEK) {
                for (int day : reminder.getWeekList()) {
                    Calendar alarm = (Calendar) calendar.clone();
                    // day % 7 + 1 turns 1 = Monday to 7 = Sunday into Calendar's DAY_OF_WEEK, and
                    // the offset counts days ahead: on a Wednesday (4), Monday (1) gives (1 + 8 −
                    // 4) % 7 = 5 days.
                    alarm.add(Calendar.DAY_OF_MONTH, (day % 7 + 8 - now.get(Calendar.DAY_OF_WEEK)) % 7);
                    // A target of today whose time has already passed moves to the same weekday
                    // next week.
                    if (alarm.before(now)) alarm.add(Calendar.DAY_OF_MONTH, 7);
                    // The reminder id plus the weekday is the request code, matching the key
                    // cancelAlarm expects.
                    alarmReceiver.setRepeatAlarm(context, alarm, reminder.getId(), day);
                }
            } else {
                for (int day : reminder.getMonthList()) {
                    // One calendar is reused; setAlarm reads its time during the call, so each
                    // listed day gets its own trigger.
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    alarmReceiver.setAlarm(context, calendar, reminder.getId(), day);
                }
            }
        }
    }

    /**
     * Computes the same delay as AlarmReceiver.getNewDayInterval: milliseconds until day at
     * hour:minute in the first month, from this one on, long enough to hold it.
     */
    public static long getNewDayInterval(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        while (true) {
            if (month > 11) {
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
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);

        return calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
    }
}
