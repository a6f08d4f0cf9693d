/*
 * Stand-in for com.haibin.calendarview.range.CustomMultiMonthView (the multi-select month view
 * of the CalendarView library, served by no registry here): a grid of the current month under its
 * title and the weekday names, one cell per day, where a tap selects or unselects that day in the
 * CalendarView holding this view.
 */
package com.haibin.calendarview.range;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.haibin.calendarview.CalendarView;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class CustomMultiMonthView extends LinearLayout {

    private static final int SELECTED_COLOR = 0xFF2F6FED;
    private static final int TEXT_COLOR = 0xFF333333;

    /**
     * The cells of days 1, 2, ... in order.
     */
    private final List<TextView> dayViews = new ArrayList<>();
    private final int cellHeight;

    public CustomMultiMonthView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        cellHeight = (int) (40 * getResources().getDisplayMetrics().density);
        java.util.Calendar month = java.util.Calendar.getInstance();
        month.set(java.util.Calendar.DAY_OF_MONTH, 1);
        addView(newCell(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime())),
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));

        // Columns start on the locale's first day of the week; short names are indexed 1 = Sunday.
        int first = month.getFirstDayOfWeek();
        String[] weekdays = DateFormatSymbols.getInstance().getShortWeekdays();
        LinearLayout row = newRow();
        for (int i = 0; i < 7; i++) {
            row.addView(newCell(weekdays[(first - 1 + i) % 7 + 1]), new LayoutParams(0, cellHeight, 1f));
        }

        int offset = (month.get(java.util.Calendar.DAY_OF_WEEK) - first + 7) % 7;
        int days = month.getActualMaximum(java.util.Calendar.DAY_OF_MONTH);
        for (int cell = 0; cell < (offset + days + 6) / 7 * 7; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
            }
            int day = cell - offset + 1;
            boolean inMonth = day >= 1 && day <= days;
            TextView cellView = newCell(inMonth ? String.valueOf(day) : "");
            if (inMonth) {
                cellView.setOnClickListener(v -> toggle(day));
                dayViews.add(cellView);
            }
            row.addView(cellView, new LayoutParams(0, cellHeight, 1f));
        }
    }

    /**
     * Shows the selection of the CalendarView holding this view.
     */
    public void update() {
        Set<Integer> selected = ((CalendarView) getParent()).getSelectedDays();
        for (int i = 0; i < dayViews.size(); i++) {
            boolean isSelected = selected.contains(i + 1);
            TextView cellView = dayViews.get(i);
            cellView.setSelected(isSelected);
            cellView.setBackgroundColor(isSelected ? SELECTED_COLOR : Color.TRANSPARENT);
            cellView.setTextColor(isSelected ? Color.WHITE : TEXT_COLOR);
        }
    }

    private void toggle(int day) {
        Set<Integer> selected = ((CalendarView) getParent()).getSelectedDays();
        if (!selected.remove(day)) {
            selected.add(day);
        }
        update();
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, cellHeight));
        return row;
    }

    private TextView newCell(String text) {
        TextView cellView = new TextView(getContext());
        cellView.setGravity(Gravity.CENTER);
        cellView.setTextColor(TEXT_COLOR);
        cellView.setText(text);
        return cellView;
    }
}
