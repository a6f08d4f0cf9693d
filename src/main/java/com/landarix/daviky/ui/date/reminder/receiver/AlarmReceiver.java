/*
 * Schedules, cancels and answers reminder alarms. setAlarm and setRepeatAlarm turn a wall-clock
 * Calendar into an elapsed-realtime trigger whose broadcast carries the reminder id as a string
 * extra, keyed by id plus day so each listed day of one reminder gets its own PendingIntent;
 * cancelAlarm rebuilds that key to remove one. When an alarm fires, onReceive loads the reminder
 * through ReminderManager, checks that today's weekday or day of month is in its lists, and posts
 * a notification whose tap opens MainActivity with the same id. setAlarm, setRepeatAlarm and
 * cancelAlarm all enable BootReceiver, which rearms alarms after a reboot.
 */
package com.landarix.daviky.ui.date.reminder.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.ui.main.MainActivity;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Calendar;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, one week; setRepeatAlarm uses it as the repeat period.
     */
    private static final long millWeek = 604800000;

    /**
     * Overwritten on every scheduling call, so they only ever hold the values from the last call.
     */
    private AlarmManager mAlarmManager;
    private PendingIntent mPendingIntent;


    /**
     * Rebuilt in each initNotification call; nothing carries over between notifications.
     */
    NotificationCompat.Builder builder;
    NotificationManager manager;
    String channelID = "10010";
    String channelName = "reminder";


    public AlarmReceiver() {

    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // The id travels as a string because setAlarm and setRepeatAlarm write it with
        // Long.toString; an intent without it is ignored.
        String id_str = intent.getStringExtra("reminder_id");
        if (id_str == null) {
            return;
        }
        final long id = Long.parseLong(id_str);
        ReminderManager reminderManager = new ReminderManager(context.getApplicationContext());
        Single<ReminderEntity> reminderEntitySingle = null;
        // If building the query throws, the trace is printed and the Single stays null, so no
        // notification is shown.
        try {
            reminderEntitySingle = reminderManager.getReminder(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (reminderEntitySingle != null) {
            // The reminder is handled on the main thread, where initNotification builds and posts
            // the notification.
            reminderEntitySingle.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(reminderEntity -> {
                        // A null, inactive or -1 reminder posts nothing, so a disabled reminder
                        // whose alarm still fires stays silent.
                        if (reminderEntity != null && reminderEntity.isActive() && reminderEntity.getId() != -1L) {
                            int dayOrWeek;
                            //type为月
                            if (reminderEntity.getRepeatType() == ReminderEntity.REPEAT_TYPE_MONTH) {
                                // For the monthly repeat type the alarm still fires, but the
                                // notification appears only on days of the month listed in
                                // monthList. For example, on the 15th, 15 must be in the list.
                                dayOrWeek = getCurrentDay();
                                if (!reminderEntity.getMonthList().contains(dayOrWeek)) {
                                    //这个月不要
                                    return;
                                }
                            } else {
                                // Weekly reminders are matched against weekList using 1 = Monday
                                // to 7 = Sunday; on a Wednesday getCurrentWeek gives 3.
                                dayOrWeek = getCurrentWeek();
                                if (!reminderEntity.getWeekList().contains(dayOrWeek)) {
                                    //这周不要
                                    return;
                                }
                            }
                            //显示通知
                            initNotification(context, id, dayOrWeek);

                        }
                    });
        }
    }

    /**
     * Sets a one-shot alarm for date; monthly reminders use it once per listed day.
     */
    public void setAlarm(Context context, Calendar date, long id, int dayOrWeek) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //广播接收者，也就是闹钟生效之后要执行的内容放在
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        intent1.putExtra("reminder_id", Long.toString(id));
        // The request code is the id plus the day, so id 5 on day 3 gives 8; FLAG_CANCEL_CURRENT
        // replaces an earlier PendingIntent with that code. cancelAlarm must be passed the same
        // sum.
        mPendingIntent = PendingIntent.getBroadcast(context, (int) id + dayOrWeek, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

        long date_system = Calendar.getInstance().getTimeInMillis();
        long date_user = date.getTimeInMillis();
        // delay is the wall-clock gap, e.g. a date two hours ahead gives 7,200,000 ms; adding it
        // to elapsedRealtime makes the trigger immune to later clock changes. A past date gives a
        // negative delay, and AlarmManager fires past triggers at once.
        long delay = date_user - date_system;
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delay,
                mPendingIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        // Enabling BootReceiver lets it receive BOOT_COMPLETED and rearm the alarms; DONT_KILL_APP
        // keeps the running process alive through the change.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void setRepeatAlarm(Context context, Calendar date, long id, int dayOrWeek) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //广播接收者，也就是闹钟生效之后要执行的内容放在
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        intent1.putExtra("reminder_id", Long.toString(id));
        mPendingIntent = PendingIntent.getBroadcast(context, (int) id + dayOrWeek, intent1, PendingIntent.FLAG_CANCEL_CURRENT);

        long date_system = Calendar.getInstance().getTimeInMillis();
        long date_user = date.getTimeInMillis();
        long delay = date_user - date_system;
        // The first trigger is computed as in setAlarm, then the alarm repeats every millWeek, so
        // one weekday of a weekly reminder fires once a week.
        mAlarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay,
                millWeek, mPendingIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * dayOrId must be the request code used when scheduling, the reminder id plus the day;
     * PendingIntent matching ignores extras, so an intent without the id still finds it.
     */
    public void cancelAlarm(Context context, int dayOrId) {
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        //广播接收者，也就是闹钟生效之后要执行的内容放在
        Intent intent1 = new Intent(context, AlarmReceiver.class);
        mPendingIntent = PendingIntent.getBroadcast(context, dayOrId, intent1, 0);
        mAlarmManager.cancel(mPendingIntent);

        ComponentName receiver = new ComponentName(context, BootReceiver.class);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Calendar counts Sunday = 1 to Saturday = 7; this shifts to Monday = 1 to Sunday = 7, so
     * Tuesday (3) gives 2 and Sunday gives 7.
     */
    private int getCurrentWeek() {
        Calendar calendar = Calendar.getInstance();
        int result = calendar.get(Calendar.DAY_OF_WEEK);
        if (result == Calendar.SUNDAY) {
            return 7;
        } else {
            return result - 1;
        }
    }

    /**
     * 1 to 31, matched against monthList for monthly reminders.
     */
    private int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Posts one notification per reminder and day; the id plus day is both the PendingIntent
     * request code and the notification id, so one day's notification replaces only that day's
     * earlier one.
     */
    private void initNotification(Context context, long dateId, int dayOrWeek) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent i = new Intent(context, MainActivity.class);
        // Stored as a long, which MainActivity reads with getLongExtra under the same key.
        i.putExtra("reminder_id", dateId);
        PendingIntent pi = PendingIntent.getActivity(
                context,
                (int) dateId + dayOrWeek,
                i,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Android O and later need a channel; the channel carries vibration there, while older
        // versions set vibration on the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelID, channelName, NotificationManager.IMPORTANCE_LOW);
            mChannel.enableVibration(true);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Raises the channel from the LOW given to the constructor to HIGH before the channel
            // is created.
            mChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400});
            builder = new NotificationCompat.Builder(context.getApplicationContext(), channelID);
            manager.createNotificationChannel(mChannel);
        } else {
            builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setVibrate(new long[]{100, 200, 300, 400});
        }
        builder.setSmallIcon(R.mipmap.ic_daviky_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_daviky_logo));
        builder.setTicker(context.getResources().getString(R.string.notification_tip));
        builder.setContentIntent(pi);
        // Uses the same PendingIntent as the content tap, so a full-screen launch also opens
        // MainActivity with the id.
        builder.setFullScreenIntent(pi, false);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText(context.getResources().getString(R.string.notification_tip));
        builder.setPriority(Notification.PRIORITY_MAX);
        Uri notifyRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
        builder.setSound(notifyRingtone);
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setAutoCancel(true);

        Notification notification = builder.build();
        manager.notify((int) dateId + dayOrWeek, notification);
    }

    /**
     * Returns the milliseconds from now to a month long enough to hold day, at hour:minute,
     * wrapping into the next year. For example, day 31 starting in April moves on to May. The
     * month, year, day, hour and minute are set; the seconds keep their current values. The
     * result is negative if that time has passed.
     */
    public static long getNewDayInterval(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        while (true) {
            // Month 11 is December; stepping past it wraps to January and advances the year.
            if (month > 11) {
                month = 0;
                year = year + 1;
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
            } else {
                calendar.set(Calendar.MONTH, month);
            }
            // The loop stops at the first month, from this one on, that has at least day days.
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
