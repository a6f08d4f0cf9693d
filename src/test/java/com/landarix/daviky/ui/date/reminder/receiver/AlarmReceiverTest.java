/*
 * Checks how stored reminders become AlarmManager alarms and notifications. Saving through
 * ReminderActivity arms one weekly repeating alarm per chosen weekday and one non-repeating alarm
 * per chosen month day. AlarmReceiver posts a notification only for an active reminder that lists
 * today, and cancelAlarm removes the alarm with a given request code. Both receivers'
 * getNewDayInterval must give the delay to a month day. Alarm triggers are compared as wall-clock
 * times by shifting them from elapsed realtime, and the helpers alarms, at2030, assertArmed and
 * reminder are reused by BootReceiverTest.
 */
package com.landarix.daviky.ui.date.reminder.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.model.AlarmTimBean;
import com.landarix.daviky.ui.date.reminder.ReminderActivity;
import com.landarix.daviky.ui.main.MainActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @After
    public void tearDown() {
        // This undoes the io scheduler override of the notification test, so later tests get the
        // normal scheduler.
        RxJavaPlugins.reset();
    }

    static List<ScheduledAlarm> alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** Next time at 20:30 on the given Calendar weekday, or that day this month at 20:30 when weekday is 0. */
    static long at2030(int weekday, int dayOfMonth) {
        Calendar now = Calendar.getInstance();
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.HOUR_OF_DAY, 20);
        expected.set(Calendar.MINUTE, 30);
        expected.set(Calendar.SECOND, 0);
        expected.set(Calendar.MILLISECOND, 0);
        if (weekday == 0) {
            expected.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        }
        // The loop runs only in weekday mode. It moves forward a day at a time until the weekday
        // matches and 20:30 is not past, so Monday at 21:00 asking for Monday gives the next
        // Monday. Month mode keeps the day in the current month.
        while (weekday != 0 && (expected.get(Calendar.DAY_OF_WEEK) != weekday || expected.before(now))) {
            expected.add(Calendar.DAY_OF_MONTH, 1);
        }
        return expected.getTimeInMillis();
    }

    /** Asserts that the alarms of this interval are one for each expected wall-clock time. */
    static void assertArmed(List<ScheduledAlarm> alarms, long interval, long... expectedTimes) {
        List<Long> left = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms) {
            // Every alarm must use ELAPSED_REALTIME_WAKEUP, whatever its interval.
            assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
            if (alarm.interval == interval) left.add(alarm.triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis());
        }
        for (long expected : expectedTimes) {
            // Each expected time must match an alarm within one minute; removeIf drops every
            // match, and any alarm left over at the end fails the check.
            assertTrue("no alarm at " + expected + " in " + left, left.removeIf(t -> Math.abs(t - expected) < 60000));
        }
        assertTrue(left.isEmpty());
    }

    private void done(boolean weekMode, String... days) {
        ReminderActivity activity = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.radioGroup)).check(weekMode ? R.id.weekRb : R.id.monthRb);
        activity.findViewById(R.id.repeatModeView).performClick();
        // This hand-made result carries the same extras the repeat screen returns: the mode flag
        // and the day strings.
        Intent result = new Intent().putExtra("dayMode", weekMode)
                .putStringArrayListExtra("KEY_DAY_LIST", new ArrayList<>(Arrays.asList(days)));
        // The intent that opening the repeat screen started serves as the request the result
        // answers.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, result);
        ((AlarmTimBean) adapter(activity, R.id.timeRecyclerView).getData().get(0)).setTime("8:30:1");
        ((MedicineInfo) adapter(activity, R.id.medicationRecyclerView).getData().get(0)).setName("Aspirin");
        activity.findViewById(R.id.rightView).performClick();
        TestSupport.waitFor(activity::isFinishing);
    }

    private static BaseQuickAdapter<?, ?> adapter(Activity activity, int id) {
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    @Test
    public void doneArmsWeeklyAlarmsPerWeekdayAndOneAlarmPerMonthDay() {
        // Monday and Wednesday weekly plus the 3rd and 17th monthly give four alarms in total.
        done(true, "1", "3");
        done(false, "3", "17");
        assertEquals(4, alarms(context).size());
        // 604800000 ms is seven days, the repeat interval of weekly alarms; month-day alarms have
        // interval 0, that is, they do not repeat.
        assertArmed(alarms(context), 604800000L, at2030(Calendar.MONDAY, 0), at2030(Calendar.WEDNESDAY, 0));
        assertArmed(alarms(context), 0, at2030(0, 3), at2030(0, 17));
    }

    static ReminderEntity reminder(long id, boolean active, int type, Integer... days) {
        // Every reminder fires at "8:30:1" with one blank medicine; the days go to the week or
        // month list depending on type.
        ReminderEntity entity = new ReminderEntity(active, "8:30:1", null, type, new ArrayList<>(Arrays.asList(new MedicineInfo())));
        entity.setId(id);
        for (int day : days) {
            if (type == ReminderEntity.REPEAT_TYPE_WEEK) entity.addWeekDay(day); else entity.addMonthDay(day);
        }
        return entity;
    }

    @Test
    public void alarmPostsNotificationOnlyForActiveReminderListingToday() {
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        // Example: Calendar gives Monday as 2, and (2 + 5) % 7 + 1 = 1; Sunday is 1, giving 6 % 7
        // + 1 = 7.
        int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;  // 1 = Monday … 7 = Sunday
        List<Integer> otherWeekdays = new ArrayList<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7));
        otherWeekdays.remove(Integer.valueOf(weekday));
        // Reminder 1000 is active but skips today; 2000 lists every day but is inactive; 3000 is
        // active and lists today's day of month.
        new ReminderManager(context).insertReminder(Arrays.asList(
                reminder(1000, true, ReminderEntity.REPEAT_TYPE_WEEK, otherWeekdays.toArray(new Integer[0])),
                reminder(2000, false, ReminderEntity.REPEAT_TYPE_WEEK, 1, 2, 3, 4, 5, 6, 7),
                reminder(3000, true, ReminderEntity.REPEAT_TYPE_MONTH, today))).blockingGet();
        // One io thread keeps the three lookups in order, so the last notification settles the others.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.single());
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long id : new long[]{1000, 2000, 3000}) {
            // The id is passed as a string extra.
            new AlarmReceiver().onReceive(context, new Intent(context, AlarmReceiver.class).putExtra("reminder_id", Long.toString(id)));
        }
        TestSupport.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty());

        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        // The notification id is the reminder id plus the day of month; on the 17th it is 3000 +
        // 17 = 3017.
        Notification notification = shadowOf(manager).getNotification(3000 + today);
        assertEquals(context.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(context.getString(R.string.notification_tip), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens MainActivity with the reminder id as a long extra, although the alarm
        // delivered it as a string.
        assertEquals(3000L, open.getLongExtra("reminder_id", -1));
    }

    @Test
    public void newDayIntervalReachesTheDayInTheNextMonthHoldingIt() {
        Calendar now = Calendar.getInstance();
        // 31, and a day other than today that every month holds
        for (int day : new int[]{31, now.get(Calendar.DAY_OF_MONTH) % 28 + 1}) {
            Calendar expected = (Calendar) now.clone();
            // Only months too short for the day are skipped, so asking for day 31 in April gives
            // May 31.
            while (expected.getActualMaximum(Calendar.DAY_OF_MONTH) < day) {
                expected.add(Calendar.MONTH, 1);
            }
            expected.set(Calendar.DAY_OF_MONTH, day);
            expected.set(Calendar.HOUR_OF_DAY, 20);
            expected.set(Calendar.MINUTE, 30);
            // The seconds keep now's value, and the 2 s tolerance covers the clock moving on
            // between this and the receivers' own calls.
            long interval = expected.getTimeInMillis() - now.getTimeInMillis();
            assertEquals(interval, AlarmReceiver.getNewDayInterval(day, 20, 30), 2000);
            assertEquals(interval, BootReceiver.getNewDayInterval(day, 20, 30), 2000);
        }
    }

    @Test
    public void cancelAlarmCancelsAlarmOfThatRequestCode() {
        AlarmReceiver receiver = new AlarmReceiver();
        // Request codes are reminder id plus day, so these alarms get 1003 and 1017.
        receiver.setAlarm(context, Calendar.getInstance(), 1000, 3);
        receiver.setRepeatAlarm(context, Calendar.getInstance(), 1000, 17);
        // Cancelling 1003 leaves only the repeating alarm with request code 1017.
        receiver.cancelAlarm(context, 1003);
        assertEquals(1, alarms(context).size());
        assertEquals(1017, shadowOf(alarms(context).get(0).operation).getRequestCode());
    }
}
