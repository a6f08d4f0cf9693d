/*
 * Room entity for the reminder table describing one reminder: an active flag, time and date
 * strings, a repeat type, two day sets and the medicines it covers. Nothing in the class ties
 * repeatType to weekList or monthList, and changing the type clears neither set. Room builds rows
 * through the no-argument constructor and the setters, while the @Ignore constructor is for app
 * code.
 */
package com.landarix.daviky.database.record.model;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Entity(tableName = ReminderEntity.TABLE_REMINDER)
public class ReminderEntity {

    public static final String TABLE_REMINDER = "reminder";
    public static final String ID = "id";
    public static final String CREATION_DATE = "creation_date";

    public static final int REPEAT_TYPE_WEEK  = 0;  // 以星期repeat
    public static final int REPEAT_TYPE_MONTH = 1;  // 以月repeat

    @PrimaryKey
    private long id;

    private boolean active = true;  // 提醒器是否生效，方便暂停某个提醒器

    private String time;  // 提醒时间

    private String date;  // 提醒date

    /**
     * A set, so adding the same day twice keeps one entry; addWeekDay writes into whichever set is
     * current, including one handed to setWeekList.
     */
    private Set<Integer> weekList = new HashSet<>();  // 哪些星期要执行提醒

    private Set<Integer> monthList = new HashSet<>();  // 哪些天要执行提醒

    private int repeatType = REPEAT_TYPE_WEEK;  // 重复类型

    private List<MedicineInfo> infoList = new ArrayList<>();  // 一个提醒器有多个提醒药物

    public void addWeekDay(int day){
        weekList.add(day);
    }

    public void addMonthDay(int day) {
        monthList.add(day);
    }

    /**
     * Returns the live set, not a copy, so changing it changes this entity.
     */
    public Set<Integer> getWeekList() {
        return weekList;
    }

    public void setWeekList(Set<Integer> weekList) {
        this.weekList = weekList;
    }

    public Set<Integer> getMonthList() {
        return monthList;
    }

    public void setMonthList(Set<Integer> monthList) {
        this.monthList = monthList;
    }

    public ReminderEntity() {
    }

    @Ignore
    public ReminderEntity(boolean active, String time, String date, int repeatType, List<MedicineInfo> list) {
        this.active = active;
        this.time = time;
        this.date = date;
        this.repeatType = repeatType;
        this.infoList = list;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    /**
     * True maps to REPEAT_TYPE_WEEK and false to REPEAT_TYPE_MONTH.
     */
    public void setRepeatType(boolean isDayOfWeekMode){

        this.repeatType = isDayOfWeekMode ? REPEAT_TYPE_WEEK : REPEAT_TYPE_MONTH;
    }

    public List<MedicineInfo> getInfoList() {
        return infoList;
    }

    public void setInfoList(List<MedicineInfo> infoList) {
        this.infoList = infoList;
    }
}
