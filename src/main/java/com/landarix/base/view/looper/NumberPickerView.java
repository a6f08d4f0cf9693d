/*
 * Builds a three-column wheel picker whose values are shaped like a twelve-hour clock: an hour
 * column "01" to "12", a minute column "01" to "59" followed by "00", and an AM/PM column, each a
 * LoopView placed side by side by PickerViewGroup. The constructor fills the AM/PM list, buildView
 * creates the columns, configurePickerViews attaches them and loads their items, and
 * updateSelection positions them and installs scroll listeners. Each scroll parses the chosen item
 * back into a field and reports all three fields as one colon-joined string through the registered
 * listener.
 */
package com.landarix.base.view.looper;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.landarix.base.R;
import com.landarix.base.view.looper.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NumberPickerView extends PickerViewGroup {

    private LoopView tensPickerView;
    private LoopView unitsPickerView;
    private LoopView unitPickerView;

    /**
     * Held as parsed numbers, not list positions: setTensData(9) stores 9, and updateSelection
     * turns it into position 8, the item "09".
     */
    private int selectedTens = 0;
    private int selectedUnits = 0;
    /**
     * 0 for AM and 1 for PM, used directly as the AM/PM column's position.
     */
    private int selectedUnit = 0;

    /**
     * The listeners index these lists by scroll position, so their order must match the items the
     * LoopViews show; they are cleared and refilled in place.
     */
    private List<String> tensList = new ArrayList<>();
    private List<String> unitsList = new ArrayList<>();
    private List<String> unitList = new ArrayList<>();

    /**
     * May stay null; the listeners call it inside a try block, so with none set the exception is
     * caught and printed after the selection field has already changed.
     */
    private OnSelectedDateChangedListener onSelectedDateChangedListener;


    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context != null) {
            TypedArray t = null;
            try {
                // The styled attributes are obtained and recycled in finally; AM and PM are added
                // only when a context is passed, and their order makes AM position 0 and PM
                // position 1.
                t = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView, defStyleAttr, 0);

                unitList.add("AM");
                unitList.add("PM");

            } finally {
                if (t != null) {
                    t.recycle();
                }
            }
        }

        // Must run after unitList is filled, because configurePickerViews hands that list to the
        // AM/PM column.
        buildView(context);
    }

    private void buildView(Context context) {
        // Clears any earlier children so the columns added later are the only ones, in hour,
        // minute, AM/PM order.
        removeAllViews();

        tensPickerView = new LoopView(context);
        tensPickerView.setTextSize(22);
        tensPickerView.setLoopEnable(true);
        tensPickerView.setTexBold(true);
        tensPickerView.setCenterTextColor(ContextCompat.getColor(context,R.color.colorPrimary));

        tensPickerView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));

        unitsPickerView = new LoopView(context);
        unitsPickerView.setTextSize(22);
        unitsPickerView.setLoopEnable(true);
        unitsPickerView.setTexBold(true);
        unitsPickerView.setCenterTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        unitsPickerView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));

        unitPickerView = new LoopView(context);
        unitPickerView.setTextSize(18);
        // settlePickerView later calls bindParams, which enables looping on every column, so this
        // false is replaced once the column is attached.
        unitPickerView.setLoopEnable(false);
        unitPickerView.setTexBold(true);
        unitPickerView.setCenterTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        unitPickerView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));

        configurePickerViews();
    }

    private void configurePickerViews() {
        // Adds the columns left to right in this order with equal weight, since none is marked as
        // center.
        settlePickerView(tensPickerView);
        settlePickerView(unitsPickerView);
        settlePickerView(unitPickerView);

        // Items load only when the hour and minute columns exist; the AM/PM column gets the list
        // filled in the constructor.
        runIfNotNull(() -> {
            updateTensList();
            updateUnitsList();
            unitPickerView.setItems(unitList);
        }, tensPickerView,unitsPickerView);

        reloadData();
    }

    private void updateTensList() {
        tensList.clear();
        // Produces "01" through "12"; values below 10 get a leading zero so every item has two
        // characters.
        for (int i = 1; i <= 12; i++) {
            String str = i < 10 ? ("0" + i) : String.valueOf(i);
            tensList.add(str);
        }
        tensPickerView.setItems(tensList);
    }

    private void updateUnitsList() {
        unitsList.clear();
        for (int i = 1; i <= 60; i++) {
            // Produces "01" to "59" and writes the sixtieth item as "00", so position 59 parses
            // back to 0 rather than 60.
            String str = i < 10 ? ("0" + i) : String.valueOf(i == 60 ? "00" : i);
            unitsList.add(str);
        }
        unitsPickerView.setItems(unitsList);
    }

    /**
     * run something runnable if none of the views are null
     *
     * @param runnable code to run if all ok
     * @param views    that must not be null
     */
    private void runIfNotNull(Runnable runnable, Object... views) {
        // Passes no failure action, so when a reference is null nothing runs.
        runIfNotNull(runnable, null, views);
    }

    /**
     * run something runnable if none of the views are null
     *
     * @param runnable code to run if all ok
     * @param views    that must not be null
     */
    private void runIfNotNull(Runnable runnable, Runnable execOnFailure, Object... views) {
        // Stops at the first null reference; with no references passed the runnable runs, and a
        // null runnable or failure action is skipped rather than called.
        boolean allAreNotNull = true;
        for (Object view : views) {
            if (view == null) {
                allAreNotNull = false;
                break;
            }
        }
        if (allAreNotNull) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            if (execOnFailure != null) {
                execOnFailure.run();
            }
        }
    }

    private void reloadData() {
        updateSelection();
    }

    private void updateSelection() {
        runIfNotNull(() -> {
            tensPickerView.setListener(null);
            unitsPickerView.setListener(null);


            // The one-based fields become list indexes: selectedTens 3 gives position 2, the item
            // "03"; the AM/PM value is already an index.
            final int tens = selectedTens - 1;
            final int units = selectedUnits - 1;
            final int unit = selectedUnit;

            // post defers each setCurrentPosition to a later pass of the view's message queue, so
            // the positions apply after the listeners below are installed, using the values
            // captured here.
            tensPickerView.post(() -> tensPickerView.setCurrentPosition(tens));

            unitsPickerView.post(() -> unitsPickerView.setCurrentPosition(units));

            unitPickerView.post(() -> unitPickerView.setCurrentPosition(unit));

            // Scrolling the hour column parses the item, such as "09" into 9, rebuilds the minute
            // list with the same sixty entries, and reports the combined value.
            tensPickerView.setListener(position -> {
                // Positions past the end of the list are ignored.
                if (position < tensList.size())
                    try {
                        selectedTens = Integer.parseInt(tensList.get(position));
                        updateUnitsList();
                        onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData());
                    } catch (Exception ex) { ex.printStackTrace(); }
            });

            unitsPickerView.setListener(position -> {
                if (position < unitsList.size()) {
                    try {
                        // Picking "00" stores 0 here.
                        selectedUnits = Integer.parseInt(unitsList.get(position));
                        onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            unitPickerView.setListener(position -> {
                if (position < unitList.size()) {
                    try {
                        // Turns the item text back into 0 for AM and 1 for PM, ignoring case.
                        selectedUnit = unitList.get(position).equalsIgnoreCase("AM") ? 0 : 1;
                        onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }, tensPickerView,unitsPickerView,unitPickerView);
    }

    private String getSelectedData() {
        // Joins the fields as plain numbers without padding: hour 9, minute 5 and PM give "9:5:1";
        // the default locale decides which digits appear.
        return String.format(Locale.getDefault(), "%d:%d:%d", selectedTens, selectedUnits, selectedUnit);
    }

    public void setOnSelectedDateChangedListener(OnSelectedDateChangedListener onSelectedDateChangedListener) {
        this.onSelectedDateChangedListener = onSelectedDateChangedListener;
    }

    /**
     * Each setter stores the raw value and reapplies positions and listeners through reloadData;
     * hour values 1 to 12 map to positions 0 to 11.
     */
    public void setTensData(int tens) {
        selectedTens = tens;
        reloadData();
    }

    public void setUnitsData(int units) {
        selectedUnits = units;
        reloadData();
    }

    /**
     * 0 selects AM and 1 selects PM.
     */
    public void setUnitData(int unit) {
        selectedUnit = unit;
        reloadData();
    }


    /**
     * Receives the string built by getSelectedData after each scroll; SingleNumPickerView uses
     * this type too.
     */
    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(String dateString);
    }


}
