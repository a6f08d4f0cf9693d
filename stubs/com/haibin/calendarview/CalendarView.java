/*
 * Stand-in for com.haibin.calendarview.CalendarView (the CalendarView library, served by no
 * registry here), with only the members the repeat screen calls: it shows the current month
 * through the month view class it is given, keeps which days of that month are selected, and
 * returns them.
 */
package com.haibin.calendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.haibin.calendarview.range.CustomMultiMonthView;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class CalendarView extends FrameLayout {

    /**
     * Selected days of the shown month, in day order. putMultiSelectNoUpdate may add to it off the
     * main thread, hence a concurrent set.
     */
    private final Set<Integer> selectedDays = new ConcurrentSkipListSet<>();
    private CustomMultiMonthView monthView;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the current month through a new view of class cls.
     */
    public void setMonthView(Class<? extends CustomMultiMonthView> cls) {
        try {
            monthView = cls.getConstructor(Context.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        removeAllViews();
        addView(monthView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        monthView.update();
    }

    /**
     * Marks the day of calendar selected without redrawing; update() shows it.
     */
    public void putMultiSelectNoUpdate(Calendar calendar) {
        selectedDays.add(calendar.getDay());
    }

    public void update() {
        if (monthView != null) {
            monthView.update();
        }
    }

    /**
     * The selected days of the month in day order, "1" to "31".
     */
    public ArrayList<String> getSelectData() {
        ArrayList<String> list = new ArrayList<>();
        for (Integer day : selectedDays) {
            list.add(String.valueOf(day));
        }
        return list;
    }

    /**
     * The live set of selected days, which the month view reads and toggles.
     */
    public Set<Integer> getSelectedDays() {
        return selectedDays;
    }
}
