/*
 * Drives the week mode of RepeatActivity. The weekdays, weekend and every-day radio buttons fill
 * the day list, while tapping a single day row clears the radio selection. The helper done taps
 * the confirm view and reads the chosen days back from the result intent as a set of strings,
 * where "1" is Monday and "7" is Sunday. Confirming with no day selected shows a toast and keeps
 * the screen open.
 */
package com.landarix.daviky.ui.date;

import static com.landarix.daviky.ui.date.reminder.ReminderActivityTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.RadioGroup;

import com.landarix.daviky.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RepeatActivityTest {

    /**
     * This only works after the click has set a result; the set ignores the order of the days in
     * the list.
     */
    static Set<String> done(RepeatActivity r) {
        r.findViewById(R.id.rightView).performClick();
        return new HashSet<>(shadowOf(r).getResultIntent().getStringArrayListExtra(RepeatActivity.KEY_DAY_LIST));
    }

    static Set<String> days(String... days) {
        return new HashSet<>(Arrays.asList(days));
    }

    @Test
    public void weekModeRadiosAndDaysKeepInStep() {
        RepeatActivity r = Robolectric.buildActivity(RepeatActivity.class).setup().get();
        RadioGroup group = r.findViewById(R.id.radioGroup);
        r.findViewById(R.id.weekendRb).performClick();
        ShadowLooper.idleMainLooper();
        // Row 5 is Saturday, so tapping it breaks the weekend preset and no radio button stays
        // checked.
        click(r, R.id.weekRecyclerView, 5, 0);
        assertEquals(-1, group.getCheckedRadioButtonId());
        // This also drops Sunday and leaves no day selected, so the confirm below is refused.
        click(r, R.id.weekRecyclerView, 6, 0);
        r.findViewById(R.id.rightView).performClick();
        assertEquals("Please at least select one option", ShadowToast.getTextOfLatestToast());
        assertFalse(r.isFinishing());

        r.findViewById(R.id.weekdaysRb).performClick();
        assertEquals(days("1", "2", "3", "4", "5"), done(r));
        r.findViewById(R.id.weekendRb).performClick();
        assertEquals(days("6", "7"), done(r));
        r.findViewById(R.id.everyRb).performClick();
        assertEquals(days("1", "2", "3", "4", "5", "6", "7"), done(r));
        // Row 0 is Monday; removing it from the every-day set leaves days 2 to 7 and again
        // unchecks the radio group.
        click(r, R.id.weekRecyclerView, 0, 0);
        assertEquals(-1, group.getCheckedRadioButtonId());
        assertEquals(days("2", "3", "4", "5", "6", "7"), done(r));
    }
}
