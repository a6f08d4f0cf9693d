/*
 * Runs ReminderManager against the app's database under Robolectric: it stores a weekly and a
 * monthly reminder, reads them back field by field, and watches the live list react to an update,
 * a delete and a re-insert. A subscription to getAllReminderList writes each emitted list into an
 * AtomicReference. TestSupport.waitFor then pumps the main looper until the expected list shows
 * up, because emissions arrive off the test thread. setUp drops the cached database so every test
 * starts from an empty store.
 */
package com.landarix.daviky.local;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.landarix.daviky.TestSupport;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;

import io.reactivex.disposables.Disposable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerDbTest {

    @Before
    public void setUp() throws Exception {
        // Without this the AppDatabase singleton from an earlier test would keep pointing at that
        // test's discarded data folder.
        TestSupport.resetDatabase();
    }

    /**
     * A null imagePath is allowed here, and the test checks that it survives the round trip as
     * null.
     */
    static MedicineInfo medicine(String name, int num, String imagePath) {
        MedicineInfo info = new MedicineInfo();
        info.setName(name);
        info.setNum(num);
        info.setImagePath(imagePath);
        return info;
    }

    @Test
    public void storesReadsAndStreamsReminders() {
        ReminderManager manager = new ReminderManager(RuntimeEnvironment.getApplication());
        AtomicReference<List<ReminderEntity>> last = new AtomicReference<>();
        // The AtomicReference lets the emitting thread and the test thread share the latest list;
        // each emission replaces the previous one.
        Disposable disposable = manager.getAllReminderList().subscribe(last::set);

        ReminderEntity weekly = new ReminderEntity(true, "8:30:1", null, ReminderEntity.REPEAT_TYPE_WEEK,
                Arrays.asList(medicine("Aspirin", 2, "/a.png"), medicine("Zinc", 1, null)));
        // Fixed ids let the test check the ids that insertReminder returns, and let the later
        // lookups and the delete address each row.
        weekly.setId(1000);
        weekly.addWeekDay(1);
        weekly.addWeekDay(3);
        ReminderEntity monthly = new ReminderEntity(true, "7:5:0", null, ReminderEntity.REPEAT_TYPE_MONTH,
                Arrays.asList(medicine("Iron", 3, null), medicine("Vitamin D", 1, "/d.png")));
        monthly.setId(2000);
        monthly.addMonthDay(3);
        monthly.addMonthDay(17);
        // insertReminder returns the stored ids in input order: 1000 for the weekly reminder, then
        // 2000 for the monthly one.
        assertEquals(Arrays.asList(1000L, 2000L), manager.insertReminder(Arrays.asList(weekly, monthly)).blockingGet());
        TestSupport.waitFor(() -> last.get() != null && last.get().size() == 2);

        ReminderEntity read = manager.getReminder(2000).blockingGet();
        assertEquals("7:5:0", read.getTime());
        assertEquals(ReminderEntity.REPEAT_TYPE_MONTH, read.getRepeatType());
        // Month days come back as a set, so the order of the addMonthDay calls does not matter.
        assertEquals(new HashSet<>(Arrays.asList(3, 17)), read.getMonthList());
        assertEquals(2, read.getInfoList().size());
        // The medicine list keeps its insertion order, so Iron is at index 0 and Vitamin D at
        // index 1.
        assertEquals("Iron", read.getInfoList().get(0).getName());
        assertEquals(3, read.getInfoList().get(0).getNum());
        assertNull(read.getInfoList().get(0).getImagePath());
        assertEquals("/d.png", read.getInfoList().get(1).getImagePath());
        assertEquals(new HashSet<>(Arrays.asList(1, 3)), manager.getReminder(1000).blockingGet().getWeekList());

        weekly.setActive(false);
        assertEquals(1, (int) manager.updateReminder(weekly).blockingGet());
        // The wait relies on the weekly reminder (id 1000) being first in the streamed list.
        TestSupport.waitFor(() -> last.get().size() == 2 && !last.get().get(0).isActive());

        // The delete reports one removed row, and the stream then holds only reminder 2000.
        assertEquals(1, (int) manager.deleteReminder(1000).blockingGet());
        TestSupport.waitFor(() -> last.get().size() == 1 && last.get().get(0).getId() == 2000);
        monthly.setTime("9:0:0");
        // Inserting again with the existing id 2000 replaces the row instead of adding one, so the
        // list stays at one entry with the new time.
        manager.insertReminder(Arrays.asList(monthly)).blockingGet();
        TestSupport.waitFor(() -> last.get().size() == 1 && last.get().get(0).getTime().equals("9:0:0"));
        disposable.dispose();

        // An unknown id gives an empty entity (id 0, no medicines) rather than an error or null.
        ReminderEntity missing = manager.getReminder(99).blockingGet();
        assertEquals(0, missing.getId());
        assertTrue(missing.getInfoList().isEmpty());
    }
}
