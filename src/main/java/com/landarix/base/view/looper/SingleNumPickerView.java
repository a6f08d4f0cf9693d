/*
 * Shows a two-column picker: a count from "01" to "50" and a one-word label reading "Pill" or
 * "Pills" depending on the selection. The constructor sets the first label, buildView creates both
 * LoopViews, configurePickerViews attaches and fills them, and updateSelection posts the starting
 * position and installs the count listener. Each scroll parses the count into selectedUnits, swaps
 * the label and reports the count alone as a string.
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

public class SingleNumPickerView extends PickerViewGroup {
    private LoopView unitsPickerView;
    private LoopView unitPickerView;

    /**
     * Only selectedUnits is read when positioning the column and building the reported string.
     */
    private int selectedHundreds = 0;
    private int selectedTens = 0;
    private int selectedUnits = 0;

    private List<String> unitsList = new ArrayList<>();
    private List<String> unitList = new ArrayList<>();

    /**
     * Typed with NumberPickerView's listener interface, not the one nested at the end of this
     * class.
     */
    private NumberPickerView.OnSelectedDateChangedListener onSelectedDateChangedListener;


    public SingleNumPickerView(Context context) {
        this(context, null);
    }

    public SingleNumPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleNumPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context != null) {
            TypedArray t = null;
            try {
                t = context.obtainStyledAttributes(attrs, R.styleable.NumberPickerView, defStyleAttr, 0);

                // First label, shown until the runnable posted by updateSelection replaces it.
                unitList.add("Pills");

            } finally {
                if (t != null) {
                    t.recycle();
                }
            }
        }

        buildView(context);
    }

    private void buildView(Context context) {
        removeAllViews();

        unitsPickerView = new LoopView(context);
        unitsPickerView.setTextSize(22);
        // bindParams later enables looping; updateUnitsList disables it again after the column is
        // attached.
        unitsPickerView.setLoopEnable(false);
        unitsPickerView.setTexBold(true);
        unitsPickerView.setCenterTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        unitsPickerView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));

        unitPickerView = new LoopView(context);
        unitPickerView.setTextSize(18);
        unitPickerView.setLoopEnable(false);
        unitPickerView.setTexBold(true);
        unitPickerView.setCenterTextColor(ContextCompat.getColor(context,R.color.colorPrimary));
        unitPickerView.setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));

        configurePickerViews();
    }

    private void configurePickerViews() {
        settlePickerView(unitsPickerView);
        settlePickerView(unitPickerView);

        // Runs only when the count column exists; the label column gets the list filled in the
        // constructor.
        runIfNotNull(() -> {
            updateUnitsList();
            unitPickerView.setItems(unitList);
        }, unitsPickerView);

        reloadData();
    }

    private void updateUnitsList() {
        unitsList.clear();
        // Produces "01" to "50", with a leading zero below 10.
        for (int i = 1; i <= 50; i++) {
            String str = i < 10 ? ("0" + i) : String.valueOf(i);
            unitsList.add(str);
        }
        unitsPickerView.setItems(unitsList);
        // Called after settlePickerView, so this false outlasts the true set by bindParams and the
        // count column does not wrap.
        unitsPickerView.setLoopEnable(false);
    }

    private void runIfNotNull(Runnable runnable, Object... views) {
        // Passes no failure action, so when the column is null nothing runs.
        runIfNotNull(runnable, null, views);
    }

    /**
     * run something runnable if none of the views are null
     *
     * @param runnable code to run if all ok
     * @param views    that must not be null
     */
    private void runIfNotNull(Runnable runnable, Runnable execOnFailure, Object... views) {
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
            unitsPickerView.setListener(null);

            // Used directly as the list position, unlike NumberPickerView's one-based fields: the
            // default 0 selects position 0, the item "01", and the label becomes "Pill".
            final int units = selectedUnits;

            unitsPickerView.post(() -> {
              unitsPickerView.setCurrentPosition(units);

                if (units == 0){
                    // A new one-element list is built each time, leaving the field unitList as the
                    // constructor filled it.
                    final ArrayList<String> unitList = new ArrayList<>();
                    unitList.add("Pill");
                    unitPickerView.setItems(unitList);
                }else{
                    final ArrayList<String> unitList = new ArrayList<>();
                    unitList.add("Pills");
                    unitPickerView.setItems(unitList);
                }

            });


            // Position 0 holds "01", so the label is singular only for a count of one and every
            // other count shows "Pills".
            unitsPickerView.setListener(position -> {
                if (position < unitsList.size()) {
                    try {
                        // Stores the parsed count, for example "07" as 7, before the label changes
                        // and the listener fires.
                        selectedUnits = Integer.parseInt(unitsList.get(position));

                        if (position == 0){
                            final ArrayList<String> unitList = new ArrayList<>();
                            unitList.add("Pill");
                            unitPickerView.setItems(unitList);
                        }else{
                            final ArrayList<String> unitList = new ArrayList<>();
                            unitList.add("Pills");
                            unitPickerView.setItems(unitList);
                        }
                        // With no listener set this throws, and the catch prints it after the
                        // count and label have already changed.
                        onSelectedDateChangedListener.onSelectedDateChanged(getSelectedData());


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });


        }, unitsPickerView);
    }

    private String getSelectedData() {
        // Reports only the count, for example "7"; the default locale decides which digits appear.
        return String.format(Locale.getDefault(), "%d", selectedUnits);
    }

    public void setOnSelectedDateChangedListener(NumberPickerView.OnSelectedDateChangedListener onSelectedDateChangedListener) {
        this.onSelectedDateChangedListener = onSelectedDateChangedListener;
    }

    /**
     * reloadData repositions the count column from selectedUnits alone, so this value does not
     * change what is shown.
     */
    public void setTensData(int tens) {
        selectedTens = tens;
        reloadData();
    }

    /**
     * The value is used as a list position: 4 selects the item "05".
     */
    public void setUnitsData(int units) {
        selectedUnits = units;
        reloadData();
    }

    /**
     * Has the same method as NumberPickerView's listener, but the setter above takes the
     * NumberPickerView type.
     */
    public interface OnSelectedDateChangedListener {
        void onSelectedDateChanged(String dateString);
    }
}
