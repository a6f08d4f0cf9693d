/*
 * Expandable parent row of the medication list that groups child nodes under one reminder and a
 * title, and returns a new MedicationFooterNode whenever its footer is asked for. At construction
 * it compares the reminder's stored time with the current clock once and keeps the answer in
 * beyond; replacing the reminder through setReminder does not recompute it. showTip starts false
 * and changes only through its setter.
 */
package com.landarix.daviky.model.node;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.entity.node.NodeFooterImp;
import com.landarix.daviky.database.record.model.ReminderEntity;

import java.util.Calendar;
import java.util.List;

public class MedicationRootNode extends BaseExpandNode implements NodeFooterImp {

    private List<BaseNode> childNode;
    private ReminderEntity reminder;
    private String title;
    private boolean beyond;
    private boolean showTip;  // 是否需要显示时间更新提示

    public MedicationRootNode(List<BaseNode> childNode, ReminderEntity reminder, String title)
    {
        this.showTip = false;
        this.childNode = childNode;
        this.reminder = reminder;
        this.title = title;

        // reminder and its time must be non-null here, or the constructor throws
        // NullPointerException.
        beyond = beyondTime(reminder.getTime());
    }

    /**
     * True when the stored "hour:minute:flag" time is at or before the current minute of today;
     * strings without exactly three parts count as not passed. E.g. "12:30:0" becomes 00:30 and is
     * passed at 09:15, while "9:15:1" becomes 21:15 and is not; equal minutes count as passed.
     */
    private boolean beyondTime(String storeTime){

        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        String[] time = storeTime.split(":");
        if (time.length == 3){

            int storeHour;
            if (Integer.parseInt(time[2]) == 0){

                storeHour = Integer.parseInt(time[0]) % 12;
            }
            else {

                storeHour = Integer.parseInt(time[0]) % 12 + 12;
            }
            int storeMinute = Integer.parseInt(time[1]);

            if (storeHour < hour){

                return true;
            }
            if (storeHour == hour && storeMinute <= minute){

                return true;
            }

        }
        return false;
    }

    public boolean isShowTip() {
        return showTip;
    }

    public void setShowTip(boolean showTip) {
        this.showTip = showTip;
    }

    public ReminderEntity getReminder() {
        return reminder;
    }

    public void setReminder(ReminderEntity reminder) {
        this.reminder = reminder;
    }

    public String getTitle() {
        return title;
    }

    public boolean isBeyond() {
        return beyond;
    }

    @Override
    public List<BaseNode> getChildNode() {

        return childNode;
    }

    @Override
    public BaseNode getFooterNode() {
        return new MedicationFooterNode();
    }
}
