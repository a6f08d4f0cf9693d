/*
 * Checks that BootReceiver arms stored reminders again after a boot. setUp stores an active weekly
 * reminder for Monday and Wednesday, an active monthly one for the 3rd and 17th, and an inactive
 * weekly one for Friday, all at 20:30. The boot action must yield exactly the four alarms of the
 * active reminders, in the same shape AlarmReceiverTest expects, while any other action arms
 * nothing. The helpers are borrowed from AlarmReceiverTest.
 */
package com.landarix.daviky.ui.date.reminder.receiver;

import static com.landarix.daviky.ui.date.reminder.receiver.AlarmReceiverTest.alarms;
import static com.landarix.daviky.ui.date.reminder.receiver.AlarmReceiverTest.assertArmed;
import static com.landarix.daviky.ui.date.reminder.receiver.AlarmReceiverTest.at2030;
import static com.landarix.daviky.ui.date.reminder.receiver.AlarmReceiverTest.reminder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
        // blockingGet makes sure the rows are stored before the receiver reads them.
        new ReminderManager(context).insertReminder(Arrays.asList(
                reminder(1000, true, ReminderEntity.REPEAT_TYPE_WEEK, 1, 3),
                reminder(2000, true, ReminderEntity.REPEAT_TYPE_MONTH, 3, 17),
                reminder(3000, false, ReminderEntity.REPEAT_TYPE_WEEK, 5))).blockingGet();
    }

    @Test
    public void bootCompletedArmsStoredRemindersAgain() {
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The inactive Friday reminder adds no alarm, so there are two weekly plus two month-day
        // alarms.
        assertEquals(4, alarms(context).size());
        assertArmed(alarms(context), 604800000L, at2030(Calendar.MONDAY, 0), at2030(Calendar.WEDNESDAY, 0));
        assertArmed(alarms(context), 0, at2030(0, 3), at2030(0, 17));
    }

    @Test
    public void otherActionArmsNothing() {
        // A time change stands in for any action other than boot completed.
        new BootReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));
        assertTrue(alarms(context).isEmpty());
    }
}
