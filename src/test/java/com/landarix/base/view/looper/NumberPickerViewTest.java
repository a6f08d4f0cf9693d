/*
 * Checks NumberPickerView's three wheels, read through each child's content description. It also
 * provides dragOneRow, which BaseDialogsTest reuses to scroll a wheel by one row. Values set in
 * code must show after the looper idles, and a drag on the middle wheel must report the new
 * selection exactly once.
 */
package com.landarix.base.view.looper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerViewTest {

    @Test
    public void showsTimeAndReportsMinuteDraggedOn() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        NumberPickerView picker = new NumberPickerView(activity);
        activity.setContentView(picker);
        List<String> got = new ArrayList<>();
        picker.setOnSelectedDateChangedListener(got::add);
        picker.setTensData(7);
        picker.setUnitsData(5);
        // After the idle, the three wheels must read 07, 05 and PM for these three calls.
        picker.setUnitData(1);
        ShadowLooper.idleMainLooper();
        assertEquals("07 05 PM", shown(picker));

        dragOneRow(picker.getChildAt(1));
        // Only the dragged middle wheel changes, from 5 to 6. The listener gets one unpadded
        // string of the form tens:units:unit, and setting values in code has added nothing to the
        // list.
        assertEquals(List.of("7:6:1"), got);

        // Setting 0 must show as 00, so values set in code are shown padded to two digits.
        picker.setUnitsData(0);
        ShadowLooper.idleMainLooper();
        assertEquals("07 00 PM", shown(picker));
    }

    private static String shown(NumberPickerView picker) {
        return picker.getChildAt(0).getContentDescription() + " " + picker.getChildAt(1).getContentDescription()
                + " " + picker.getChildAt(2).getContentDescription();
    }

    /** Moves the finger up by one row, slowly, and lets the wheel settle. */
    public static void dragOneRow(View wheel) {
        // The wheel is taken to show five rows, so one row is a fifth of its height. The move runs
        // in two slow steps over a second so it reads as a drag rather than a fling, and the
        // one-second idle lets the wheel settle.
        float row = wheel.getHeight() / 5f;
        float y = wheel.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - row / 2, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, y - row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 10, y - row, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
