/*
 * Exercises four dialogs from the base library on one Activity, recording every listener callback
 * as a string, so both what was reported and what was not can be asserted. Each test shows a
 * dialog, idles the main looper where a list or picker must lay out before its children exist,
 * clicks views by id, and checks the recorded values and whether the dialog closed.
 */
package com.landarix.base.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.landarix.base.R;
import com.landarix.base.view.looper.NumberPickerViewTest;
import com.landarix.base.view.looper.SingleNumPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDialogsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> got = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
    }

    @Test
    public void bottomSelectorReportsTappedRowAndCloses() {
        // Tapping the second row must report position 1 and close the dialog. The second dialog
        // shows that Cancel closes it without a callback, so the count stays at one.
        BottomSelectorDialog dialog = new BottomSelectorDialog(activity, new String[]{"Camera", "Album"});
        dialog.setOnSelectedListener(position -> got.add("" + position));
        dialog.show();
        // The RecyclerView creates its row children only during layout, so before the looper runs,
        // getChildAt(1) would return null.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = dialog.findViewById(R.id.rv_option);
        assertEquals("Album", ((TextView) rv.getChildAt(1)).getText().toString());
        rv.getChildAt(1).performClick();
        assertEquals(List.of("1"), got);
        assertFalse(dialog.isShowing());

        dialog = new BottomSelectorDialog(activity, new String[]{"Camera", "Album"});
        dialog.setOnSelectedListener(position -> got.add("" + position));
        dialog.show();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, got.size());
    }

    @Test
    public void inputDialogHandsTypedTextOnConfirmEmptyToo() {
        InputDialog dialog = new InputDialog(activity);
        // setContent prefills the field and append adds to it, so confirm must hand over the
        // joined text Aspirin. The second confirm, with the field emptied, must still report,
        // passing an empty string.
        dialog.setContent("Asp");
        dialog.setInputListener(got::add);
        dialog.show();
        EditText input = dialog.findViewById(R.id.cet_input);
        input.append("irin");
        dialog.findViewById(R.id.btn_confirm).performClick();
        input.setText("");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals(List.of("Aspirin", ""), got);
    }

    @Test
    public void confirmDialogReportsEachButtonThenCloses() {
        // One new dialog per button, negative first, so the list's order proves each button fired
        // its own callback once and each closed its dialog.
        for (int button : new int[]{R.id.btn_negative, R.id.btn_positive}) {
            ConfirmDialog dialog = new ConfirmDialog(activity);
            dialog.setTitle("Delete?");
            dialog.setOnBtnClickListener(new ConfirmDialog.OnBtnClickListener() {
                @Override
                public void onNegativeBtnClick(ConfirmDialog d) {
                    got.add("negative");
                }

                @Override
                public void onPositiveBtnClick(ConfirmDialog d) {
                    got.add("positive");
                }
            });
            dialog.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of("negative", "positive"), got);
    }

    @Test
    public void pillPickerReportsShownCountAndScrolledOne() {
        // Arguments 9 and 3 come back as the listener's id and number, as the expected strings 9,3
        // and 9,4 show. The content descriptions give the wheel's value in two digits and the unit
        // word.
        BottomPickerDialog dialog = new BottomPickerDialog(activity, 9, 3);
        dialog.setOnSelectedListener((id, num) -> got.add(id + "," + num));
        dialog.show();
        ShadowLooper.idleMainLooper();
        SingleNumPickerView picker = dialog.findViewById(R.id.pickerView);
        View units = picker.getChildAt(0);
        assertEquals("03", units.getContentDescription());
        assertEquals("Pills", picker.getChildAt(1).getContentDescription());
        dialog.findViewById(R.id.tickView).performClick();
        assertFalse(dialog.isShowing());

        dialog = new BottomPickerDialog(activity, 9, 3);
        dialog.setOnSelectedListener((id, num) -> got.add(id + "," + num));
        dialog.show();
        ShadowLooper.idleMainLooper();
        units = ((SingleNumPickerView) dialog.findViewById(R.id.pickerView)).getChildAt(0);
        assertTrue(units.getHeight() > 0);
        // A drag needs a measured wheel, hence the height check. One row up must move the value
        // from 03 to 04, which the tick then reports.
        NumberPickerViewTest.dragOneRow(units);
        assertEquals("04", units.getContentDescription());
        dialog.findViewById(R.id.tickView).performClick();
        assertEquals(List.of("9,3", "9,4"), got);

        // With a count of 1 the unit wheel must read the singular Pill.
        dialog = new BottomPickerDialog(activity, 9, 1);
        dialog.show();
        ShadowLooper.idleMainLooper();
        picker = dialog.findViewById(R.id.pickerView);
        assertEquals("01", picker.getChildAt(0).getContentDescription());
        assertEquals("Pill", picker.getChildAt(1).getContentDescription());
    }
}
