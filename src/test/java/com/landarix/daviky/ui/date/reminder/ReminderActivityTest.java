/*
 * Tests ReminderActivity through its views: time rows in one RecyclerView, medicine rows in
 * another, the repeat mode, and the confirm view that checks the input, stores reminders and arms
 * alarms. The static helpers row, click, text, name, edit and drag are shared with other tests.
 * Most of them idle the main looper before or after touching views, so that RecyclerView layout
 * and posted work have already run. stored reads the database through a fresh ReminderManager.
 * done waits until the activity is finishing and the stored list has the expected size, because
 * saving happens off the main thread.
 */
package com.landarix.daviky.ui.date.reminder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.ui.date.RepeatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class ReminderActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    /** View id of row pos of recycler list (id 0: the row itself). */
    public static View row(Activity a, int list, int pos, int id) {
        // The idle lays out rows added by the last action; findViewHolderForAdapterPosition
        // returns null for a row that is not laid out, and .itemView would then throw.
        ShadowLooper.idleMainLooper();
        View item = ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(pos).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    public static void click(Activity a, int list, int pos, int id) {
        row(a, list, pos, id).performClick();
        // Idling after the click lets adapter updates posted by the click take effect before the
        // caller looks at the views.
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity a, int list, int pos, int id) {
        // A list id of 0 means the view belongs to the activity itself, not to a row, and pos is
        // ignored.
        return ((TextView) (list == 0 ? a.findViewById(id) : row(a, list, pos, id))).getText().toString();
    }

    /** The time row pos shows, as "hh:mm AM". */
    static String label(Activity a, int pos) {
        // For example, "08:30" from the shrink view and "AM" from the unit view give "08:30 AM".
        return text(a, R.id.timeRecyclerView, pos, R.id.shrinkTimeView) + " " + text(a, R.id.timeRecyclerView, pos, R.id.unitTextView);
    }

    static int count(Activity a, int list) {
        // This counts adapter items, which can include rows that are not laid out.
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    static void name(Activity a, int pos, String name) {
        click(a, R.id.medicationRecyclerView, pos, R.id.medicationNameView);
        // The input dialog comes from the base module, so its view ids are that module's
        // resources.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(com.landarix.base.R.id.cet_input)).setText(name);
        d.findViewById(com.landarix.base.R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
    }

    static List<ReminderEntity> stored() {
        // blockingFirst takes only the first emitted list, so each call is a snapshot of the
        // database at that moment.
        return new ReminderManager(RuntimeEnvironment.getApplication()).getAllReminderList().blockingFirst();
    }

    static void done(Activity a, int count) {
        a.findViewById(R.id.rightView).performClick();
        // Since the rows are written off the main thread, the stored count is polled together with
        // the finishing state.
        TestSupport.waitFor(() -> a.isFinishing() && stored().size() == count);
    }

    /** Stores a weekly reminder, then opens it in ReminderActivity. */
    public static ReminderActivity edit(long id, String time, List<MedicineInfo> infos, int... days) {
        ReminderEntity e = new ReminderEntity(true, time, null, ReminderEntity.REPEAT_TYPE_WEEK, infos);
        e.setId(id);
        for (int day : days) e.addWeekDay(day);
        Context app = RuntimeEnvironment.getApplication();
        // blockingGet makes sure the row exists before the activity is built and loads it by
        // BUNDLE_REMINDER_ID.
        new ReminderManager(app).insertReminder(Collections.singletonList(e)).blockingGet();
        Intent intent = new Intent(app, ReminderActivity.class).putExtra(ReminderActivity.BUNDLE_REMINDER_ID, id);
        return Robolectric.buildActivity(ReminderActivity.class, intent).setup().get();
    }

    /** Drags a wheel by rows (positive: to later rows), stops, lifts and lets it settle. */
    static void drag(View v, int rows) {
        // One fifth of the wheel's height is taken as one row. For a height of 500 px, y = 250 and
        // rows = 2 give to = 50, an upward drag of two rows.
        float y = v.getHeight() / 2f, to = y - rows * v.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The move comes 2 s after the down, so the pointer is slow when it lifts and the wheel
        // stops at the dragged row.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, 10, to, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, 10, to, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    @Config(instrumentedPackages = "com.landarix.daviky.ui.date.reminder") // its clock stands still
    public void newReminderStoresOneReminderPerTime() {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // Both counts are non-negative, so a product of 1 means one time row and one medicine row
        // to start with.
        assertEquals(1, count(a, R.id.timeRecyclerView) * count(a, R.id.medicationRecyclerView));
        a.findViewById(R.id.addTimeView).performClick();
        a.findViewById(R.id.addMedicineView).performClick();
        // The newly added time row shows its picker, while the first row is collapsed to its
        // shrink view.
        assertEquals(View.VISIBLE, row(a, R.id.timeRecyclerView, 1, R.id.timePicker).getVisibility());
        assertEquals(View.VISIBLE, row(a, R.id.timeRecyclerView, 0, R.id.shrinkView).getVisibility());
        String[] t0 = label(a, 0).split("[: ]");
        // Example: "11:15 PM" splits into 11, 15 and PM; 11 % 12 + 12 + 1 = 24, and % 24 gives
        // hour 0. The expected label is then (0 + 11) % 12 + 1 = 12, so "12:15 AM".
        int next = (Integer.parseInt(t0[0]) % 12 + (t0[2].equals("PM") ? 12 : 0) + 1) % 24; // hour of day 0..23
        assertEquals(String.format("%02d:%s %s", (next + 11) % 12 + 1, t0[1], next < 12 ? "AM" : "PM"), label(a, 1));
        name(a, 0, "Aspirin");
        name(a, 1, "Zinc");
        click(a, R.id.medicationRecyclerView, 0, R.id.pillView);
        Dialog d = ShadowDialog.getLatestDialog();
        // The first wheel of the pill picker starts at one pill, as Zinc keeps below, so dragging
        // it two rows gives three pills.
        drag(((ViewGroup) d.findViewById(com.landarix.base.R.id.pickerView)).getChildAt(0), 2);
        d.findViewById(com.landarix.base.R.id.tickView).performClick();
        assertEquals("3 pills", text(a, R.id.medicationRecyclerView, 0, R.id.pillView));

        a.findViewById(R.id.repeatModeView).performClick();
        Intent repeat = shadowOf(a).getNextStartedActivityForResult().intent;
        RepeatActivity r = Robolectric.buildActivity(RepeatActivity.class, repeat).setup().get();
        // The repeat screen opens with every day selected; positions 1, 3, 4, 5 and 6 toggle off
        // days 2, 4, 5, 6 and 7, leaving Monday and Wednesday.
        for (int day : new int[]{1, 3, 4, 5, 6}) click(r, R.id.weekRecyclerView, day, 0);
        r.findViewById(R.id.rightView).performClick();
        // The two activities were built separately, so the result is handed back with
        // receiveResult.
        shadowOf(a).receiveResult(repeat, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals("Mon Wed", text(a, 0, 0, R.id.repeatDayView));

        // Two time rows become two stored reminders, each with both medicines and the same days.
        done(a, 2);
        Set<String> times = new HashSet<>();
        for (ReminderEntity e : stored()) {
            times.add(e.getTime());
            assertEquals(new HashSet<>(Arrays.asList(1, 3)), e.getWeekList());
            List<MedicineInfo> m = e.getInfoList();
            assertEquals(Arrays.asList("Aspirin", 3, "Zinc", 1), Arrays.asList(m.get(0).getName(), m.get(0).getNum(), m.get(1).getName(), m.get(1).getNum()));
        }
        assertEquals(2, times.size());
    }

    @Test
    public void newTimeAtTwelveIsTheCurrentHourAndAddedTimeWrapsPastMidnight() {
        TimeZone zone = TimeZone.getDefault();
        try {
            // Each case gives the local hour to simulate, the expected label of the first row, and
            // the expected label after adding a row.
            for (String[] at : new String[][]{{"12", "12 PM", "01 PM"}, {"0", "12 AM", "01 AM"}}) {
                long day = Duration.ofDays(1).toMillis(), local = Duration.ofMinutes(Integer.parseInt(at[0]) * 60 + 30).toMillis();
                // The offset is (local - now + 12 h) mod 24 h - 12 h, which lies in [-12 h, 12 h).
                // Example: at 03:00 UTC with a target of 12:30, the offset is +9.5 h, so local
                // time reads 12:30.
                TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(local - System.currentTimeMillis() + day / 2, day) - day / 2), at[0]));
                ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
                // Dropping ":30" leaves only the hour and half-day: noon shows as "12 PM" and half
                // past midnight as "12 AM".
                assertEquals(at[1], label(a, 0).replace(":30", ""));
                a.findViewById(R.id.addTimeView).performClick();
                assertEquals(at[2], label(a, 1).replace(":30", ""));
                // Only the noon case is saved, so its alarms can be checked against known
                // wall-clock times.
                if (at[0].equals("12")) {
                    name(a, 0, "Aspirin");
                    done(a, 2);
                    // every weekday's alarms of the two rows, as wall-clock times of day
                    Set<String> armed = new TreeSet<>();
                    for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
                        Calendar c = Calendar.getInstance();
                        // This turns an elapsed-realtime trigger into wall-clock time. The extra
                        // 30 s keeps a trigger computed slightly early, such as 12:29:59, inside
                        // the intended minute.
                        c.setTimeInMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime() + System.currentTimeMillis() + 30000);
                        armed.add(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
                    }
                    // The set merges the alarms of every weekday, leaving one entry for each row's
                    // time: 12:30 and 13:30.
                    assertEquals(new TreeSet<>(Arrays.asList("12:30", "13:30")), armed);
                }
            }
        } finally {
            // The default zone is process-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void doneRefusesUnnamedMedicinesAndEqualTimes() {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        // With the medicine name still empty, confirming is refused first.
        a.findViewById(R.id.rightView).performClick();
        assertEquals("Please enter medication name", ShadowToast.getTextOfLatestToast());
        name(a, 0, "Aspirin");
        a.findViewById(R.id.addTimeView).performClick();
        // The added row starts one hour after the first, and moving its first wheel back one row
        // makes both times equal.
        drag(((ViewGroup) row(a, R.id.timeRecyclerView, 1, R.id.timePicker)).getChildAt(0), -1);
        a.findViewById(R.id.rightView).performClick();
        assertEquals("The time can not be same", ShadowToast.getTextOfLatestToast());
        // Idling lets any posted finish or save run before the checks that nothing happened.
        ShadowLooper.idleMainLooper();
        assertFalse(a.isFinishing());
        assertTrue(stored().isEmpty());
    }

    /** The day cell of a month grid showing text. */
    static View dayCell(View v, String text) {
        // Only views with click listeners count, so a label that shows the same number but is not
        // a day cell is skipped. The search is depth-first and returns the first match in child
        // order, or null.
        if (v instanceof TextView && v.hasOnClickListeners() && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = dayCell(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void monthModeStoresChosenDaysOfMonth() {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        name(a, 0, "Aspirin");
        // Month mode is chosen before opening the repeat screen, so it opens with the calendar.
        a.findViewById(R.id.monthRb).performClick();
        a.findViewById(R.id.repeatModeView).performClick();
        Intent repeat = shadowOf(a).getNextStartedActivityForResult().intent;
        RepeatActivity r = Robolectric.buildActivity(RepeatActivity.class, repeat).setup().get();
        // today starts selected; a tap toggles a day
        Set<Integer> days = new HashSet<>(Collections.singleton(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)));
        // The grid may be filled only by later looper work, so the wait pumps the looper until day
        // 1 can be found.
        TestSupport.waitFor(() -> dayCell(r.findViewById(R.id.calendarView), "1") != null);
        for (int day : new int[]{3, 17}) {
            dayCell(r.findViewById(R.id.calendarView), String.valueOf(day)).performClick();
            // This mirrors the toggle. If today is the 17th, the set goes {17}, then {17, 3}, then
            // {3}.
            if (!days.remove(day)) days.add(day);
        }
        r.findViewById(R.id.rightView).performClick();
        shadowOf(a).receiveResult(repeat, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        done(a, 1);
        assertEquals(ReminderEntity.REPEAT_TYPE_MONTH, stored().get(0).getRepeatType());
        assertEquals(days, stored().get(0).getMonthList());
    }

    @Test
    public void editLoadsStoredReminderAndSavesUnderItsId() {
        MedicineInfo info = new MedicineInfo();
        info.setName("Aspirin");
        // "7:5:1" is stored as the time, and days 6 and 7 make a weekend reminder.
        ReminderActivity a = edit(42, "7:5:1", Collections.singletonList(info), 6, 7);
        TestSupport.waitFor(() -> "Aspirin".equals(text(a, R.id.medicationRecyclerView, 0, R.id.medicationNameView)));
        // The stored "7:5:1" shows as 07:05 PM, so the last field of the time string selects PM
        // here.
        assertEquals("07:05 PM", text(a, R.id.timeRecyclerView, 0, R.id.shrinkTimeView) + " " + text(a, R.id.timeRecyclerView, 0, R.id.unitTextView));
        assertEquals(a.getString(R.string.weekend), text(a, 0, 0, R.id.repeatDayView));
        name(a, 0, "Zinc");
        done(a, 1);
        // done is already satisfied by the one existing row, so the test waits separately for the
        // update to be written.
        TestSupport.waitFor(() -> "Zinc".equals(stored().get(0).getInfoList().get(0).getName()));
        // The edit keeps id 42 and the stored time, so the reminder is replaced in place rather
        // than added.
        assertEquals(Arrays.asList(42L, "7:5:1"), Arrays.asList(stored().get(0).getId(), stored().get(0).getTime()));
    }

    @Test
    public void timeRowsAtMostFourAtLeastOneOneExpanded() {
        ReminderActivity a = Robolectric.buildActivity(ReminderActivity.class).setup().get();
        View add = a.findViewById(R.id.addTimeView);
        // Three adds bring the list to the limit of four rows, and the add view then hides.
        for (int i = 0; i < 3; i++) add.performClick();
        assertEquals(4, count(a, R.id.timeRecyclerView));
        assertEquals(View.GONE, add.getVisibility());
        // Expanding row 1 collapses the others, so only one time picker is visible.
        click(a, R.id.timeRecyclerView, 1, R.id.shrinkView);
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row(a, R.id.timeRecyclerView, i, R.id.timePicker).getVisibility());
        }
        // The fourth delete is refused, so one row always remains; below four rows the add view
        // shows again.
        for (int i = 0; i < 4; i++) click(a, R.id.timeRecyclerView, 0, R.id.deleteView);
        assertEquals(1, count(a, R.id.timeRecyclerView));
        assertEquals(View.VISIBLE, add.getVisibility());
    }
}
