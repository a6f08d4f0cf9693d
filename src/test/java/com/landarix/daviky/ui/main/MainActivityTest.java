/*
 * Exercises the main screen's reminder list against a reset database. Each test stores reminders
 * through ReminderManager, starts MainActivity and reads the RecyclerView. The list holds a header
 * at adapter position 0, then reminder rows, their medicine rows and a footer, so position 1 is
 * the first reminder. Helpers build reminders due today, wait for the asynchronous load and
 * collect row texts. The tests cover today's filtering, the empty banner, switching, editing,
 * deleting, recreation, opening rows, the notification tip and the settings tab.
 */
package com.landarix.daviky.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landarix.base.view.dialog.ImageDialog;
import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.ui.date.reminder.ReminderActivity;
import com.landarix.daviky.ui.main.fragments.MainFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ReminderManager rm;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        rm = new ReminderManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Maps Calendar's Sunday-first numbering (Sunday 1 to Saturday 7) to Monday 1 to Sunday 7. For
     * example, Monday, value 2, gives 1, and Sunday gives 7.
     */
    private static int weekday() {
        int d = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        return d == Calendar.SUNDAY ? 7 : d - 1;
    }

    /** A weekly (repeat type 0) or monthly reminder on one day, with one medicine per pill count. */
    private static ReminderEntity reminder(long id, boolean weekly, int day, String time, int... pills) {
        List<MedicineInfo> infos = new ArrayList<>();
        for (int n : pills) {
            MedicineInfo info = new MedicineInfo();
            info.setName("med" + id);
            info.setNum(n);
            infos.add(info);
        }
        // Going by the tests, the last part of the time string picks the half of the day: "8:5:1"
        // shows as "08:05  pm" and "9:30:0" as "09:30  am".
        ReminderEntity r = new ReminderEntity(true, time, "", weekly ? 0 : 1, infos);
        r.setId(id);
        if (weekly) r.addWeekDay(day); else r.addMonthDay(day);
        return r;
    }

    private void store(ReminderEntity... r) {
        rm.insertReminder(Arrays.asList(r)).blockingGet();
    }

    private static MainActivity start(Intent intent) {
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // More than one item means rows beyond the header have arrived. The visible banner covers
        // the case where nothing is due.
        TestSupport.waitFor(() -> list(a).getAdapter().getItemCount() > 1
                || a.findViewById(R.id.emptyBannerView).getVisibility() == View.VISIBLE);
        return a;
    }

    private static RecyclerView list(MainActivity a) {
        return a.findViewById(R.id.alarmRecyclerView);
    }

    /**
     * Walks the view tree depth first and appends every TextView's text. It returns out, so a call
     * can start from a new list.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    private static View row(MainActivity a, int adapterPosition) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // lets a pending layout run
        return list(a).findViewHolderForAdapterPosition(adapterPosition).itemView;
    }

    private static boolean emptyShown(MainActivity a) {
        return a.findViewById(R.id.emptyBannerView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTodaysRemindersWithTheirMedicines() {
        // Reminder 3 falls on tomorrow's weekday: weekday() % 7 + 1 turns Sunday 7 into Monday 1
        // and Monday 1 into 2. Its 07:00 time must therefore not appear.
        store(reminder(1, true, weekday(), "8:5:1", 2),
                reminder(2, false, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "9:30:0", 1),
                reminder(3, true, weekday() % 7 + 1, "7:0:0", 3));
        MainActivity a = start(null);
        List<String> t = texts(list(a), new ArrayList<>());
        assertTrue(t.toString(), t.containsAll(Arrays.asList("08:05  pm", "2 pills", "09:30  am", "1 pill")));
        assertFalse(t.contains("07:00  am"));
        assertFalse(emptyShown(a));
    }

    @Test
    public void emptyStateThenReminderAddedWhileOpen() {
        MainActivity a = start(null);
        assertTrue(emptyShown(a));
        assertEquals(a.getColor(R.color.shadow_gray), ((TextView) a.findViewById(R.id.backView)).getCurrentTextColor());
        // Stored after the screen is open, so the list must update from the database without a
        // restart.
        store(reminder(1, true, weekday(), "8:5:1", 2));
        TestSupport.waitFor(() -> !emptyShown(a));
        assertTrue(texts(list(a), new ArrayList<>()).contains("08:05  pm"));
    }

    private void deleteFirstAndWait(MainActivity a, int left, int rows) {
        // Row 1 is the first remaining reminder. Its delete takes effect only through the confirm
        // dialog's positive button.
        row(a, 1).findViewById(R.id.deleteView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Waits for both the stored count and the adapter count, since the database write and the
        // list refresh finish separately.
        TestSupport.waitFor(() -> rm.getAllReminderList().blockingFirst().size() == left
                && list(a).getAdapter().getItemCount() == rows);
    }

    @Test
    public void switchOffThenEditAndDeleteToEmpty() {
        store(reminder(1, true, weekday(), "8:5:1", 2), reminder(2, true, weekday(), "9:5:1", 1, 3));
        MainActivity a = start(null);
        row(a, 1).findViewById(R.id.switchView).performClick();
        // The switch's effect is checked in the database, not on screen: reminder 1 must turn
        // inactive.
        TestSupport.waitFor(() -> !rm.getReminder(1).blockingGet().isActive());

        TextView edit = a.findViewById(R.id.backView);
        // Turns on edit mode. The label switching to Done shows that the mode took effect before
        // the deletes.
        edit.performClick();
        assertEquals("Done", edit.getText().toString());
        // header + the second reminder's row, its two medicines and footer
        deleteFirstAndWait(a, 1, 5);
        assertEquals(2, rm.getAllReminderList().blockingFirst().get(0).getId());
        assertFalse(emptyShown(a));
        // Deleting the last reminder leaves the header alone, one item, and brings back the empty
        // banner.
        deleteFirstAndWait(a, 0, 1);
        assertTrue(emptyShown(a));
    }

    @Test
    public void recreatedScreenHoldsOneReminderListAndTheOldOneStopsLoading() {
        // Reminders are stored only after recreate. If the change reaches the new screen but not
        // the old list, the old screen has stopped observing.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> emptyShown(c.get()));
        RecyclerView old = list(c.get());
        MainActivity a = c.recreate().get();
        TestSupport.waitFor(() -> emptyShown(a));
        store(reminder(1, true, weekday(), "8:5:1", 2));
        TestSupport.waitFor(() -> list(a).getAdapter().getItemCount() > 1);
        // Recreation must not leave a restored MainFragment beside the new one.
        assertEquals(1, a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainFragment).count());
        assertEquals(1, old.getAdapter().getItemCount()); // its header alone
    }

    @Test
    public void rowsOpenReminderAndImageOpensZoomDialog() throws Exception {
        File png = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pill.png");
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(png));
        ReminderEntity r = reminder(7, true, weekday(), "8:5:1", 2);
        r.getInfoList().get(0).setImagePath(png.getPath());
        store(r);
        MainActivity a = start(null);
        // The reminder row and its medicine row both open ReminderActivity for the same reminder,
        // passing its id 7.
        for (int pos : new int[]{1, 2}) { // reminder row, medicine row
            row(a, pos).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(ReminderActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(7L, next.getLongExtra("bundle_reminder_id", -1));
        }
        row(a, 2).findViewById(R.id.imagePathView).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ImageDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The tip shows right above the time of the given adapter row, then closes after 3 s. */
    private static void assertTipOver(MainActivity a, int pos) {
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        int[] p = new int[2], t = new int[2];
        tip.getContentView().getLocationOnScreen(p);
        row(a, pos).findViewById(R.id.timeView).getLocationOnScreen(t);
        // The tip's bottom edge, its top plus its height, must equal the time view's top on
        // screen.
        assertEquals(t[1], p[1] + tip.getContentView().getHeight());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertFalse(tip.isShowing());
    }

    @Test
    public void notificationIdShowsTipOnStartAndOnNewIntent() {
        store(reminder(1, true, weekday(), "8:5:1", 2),
                reminder(2, false, Calendar.getInstance().get(Calendar.DAY_OF_MONTH), "9:5:1", 1));
        // The launch intent's reminder_id extra selects which row gets the tip: id 2 is expected
        // over row 4.
        MainActivity a = start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("reminder_id", 2L));
        assertTipOver(a, 4);
        // Called directly to act as a new notification reaching the running screen. The tip must
        // move to reminder 1 at row 1.
        a.onNewIntent(new Intent().putExtra("reminder_id", 1L));
        assertTipOver(a, 1);
    }

    @Test
    public void settingTabShowsSettingsAndOpensAbout() {
        MainActivity a = start(null);
        // Child 0 of the tab layout is the strip that holds the tab views, and child 1 of that
        // strip is the settings tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) a.findViewById(R.id.tab_layout)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        View about = a.findViewById(R.id.aboutView);
        assertTrue(about.isShown());
        about.performClick();
        assertEquals(AboutActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
