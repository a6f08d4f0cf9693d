/*
 * Screen where the user picks the days a reminder repeats on, either weekdays in a checklist or
 * days on a multi-select month calendar, and hands the choice back as the activity result. The
 * caller passes KEY_DAY_MODE (true for week mode, the default) and KEY_DAY_LIST with earlier
 * choices as strings; the result uses the same keys. In week mode selectDayList is the source of
 * truth: item taps toggle one day and then sync the Every, Weekdays and Weekend radio group, while
 * radio choices rewrite every item; onlyChangeRb stops that sync from looping back into a rewrite.
 * In month mode the calendar holds the selection.
 */
package com.landarix.daviky.ui.date;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarUtil;
import com.haibin.calendarview.CalendarView;
import com.haibin.calendarview.range.CustomMultiMonthView;
import com.landarix.base.ui.activity.BaseActivity;
import com.landarix.base.util.ToastUtil;
import com.landarix.daviky.R;
import com.landarix.daviky.ui.date.adapter.Week;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RepeatActivity extends BaseActivity {


    public static final String KEY_DAY_MODE = "dayMode";  // week & month
    public static final String KEY_DAY_LIST = "KEY_DAY_LIST";



    private TextView doneView;
    private WeekAdapter adapter;
    private CalendarView calendarView;
    private RadioGroup rgWeek;
    private RadioButton rbEvery;
    private RadioButton rbWeekdays;
    private RadioButton rbWeekend;
    private RecyclerView weekRecyclerView;
    private Set<String> selectDayList = new HashSet<>();
    private List<String> selectedDayOfMonthList = new ArrayList<>();  // 传入的已选日期列表（week 或 month 模式）
    private List<WeekBean> weekBeanList = new ArrayList<>();
    private boolean clear = false;
    private boolean onlyChangeRb = false;
    private boolean weekMode = true; // 默认是week

    @Override
    public int layoutId() {
        return R.layout.activity_repeat;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: getBundle must precede initView, which branches on weekMode and seeds the
        // list from the passed days, and initToolbar must precede initListener, which needs the
        // doneView that only initToolbar looks up.
        initToolbar();
        getBundle();
        initView();
        initData();

        initListener();
    }

    private void initToolbar() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){

            doneView = findViewById(R.id.rightView);
            setSupportActionBar(toolbar);
            ActionBar bar = getSupportActionBar();
            if (bar != null){
                bar.setHomeButtonEnabled(false);
                bar.setDisplayHomeAsUpEnabled(false);
                bar.setDisplayShowTitleEnabled(false);
            }

            doneView.setCompoundDrawables(null, null, null, null);
            doneView.setText(getString(R.string.done));

            TextView title = findViewById(R.id.tv_header_title);
            title.setText(getText(R.string.repeat));
        }
    }

    private void getBundle() {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null){

            weekMode = bundle.getBoolean(KEY_DAY_MODE, true);
            // When extras are present but this key is absent, the list becomes null, and both
            // getWeekDay and initCalendarList iterate it, so callers should always send it.
            selectedDayOfMonthList = bundle.getStringArrayList(KEY_DAY_LIST);
        }
    }

    private void initView() {

        weekRecyclerView = findViewById(R.id.weekRecyclerView);
        calendarView = findViewById(R.id.calendarView);
        rgWeek = findViewById(R.id.radioGroup);
        rbEvery = findViewById(R.id.everyRb);
        rbWeekdays = findViewById(R.id.weekdaysRb);
        rbWeekend = findViewById(R.id.weekendRb);

        // 正常week mode
        if (weekMode){

            initAdapter();
        }
        // month mode
        else {
            calendarView.setMonthView(CustomMultiMonthView.class);  // 使用多选月视图
            showMonth();

            // 将已选日期标记到日历
            initCalendarList();
        }
    }

    private void initCalendarList() {

        // Marks the selected days on the main thread without redrawing, then calls update() once.
        // Days are matched only against the current month's map. Entries with no key in it are
        // skipped.
        Observable.just(selectedDayOfMonthList)
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(dayList -> {

                    Date date = new Date();

                    //默认今天
                    Calendar calendar = new Calendar();
                    calendar.setYear(CalendarUtil.getDate("yyyy", date));
                    calendar.setMonth(CalendarUtil.getDate("MM", date));
                    calendar.setDay(CalendarUtil.getDate("dd", date));

                    Map<Integer, Calendar> calendarMap = CalendarUtil.initCalendarForMonthViewMap(calendar.getYear(), calendar.getMonth());

                    for (String day : dayList) {

                        if (calendarMap.containsKey(Integer.valueOf(day))){

                            calendarView.putMultiSelectNoUpdate(calendarMap.get(Integer.valueOf(day)));
                        }
                    }

                    // RxJava map may not emit null, so an empty string is emitted; the subscriber
                    // ignores it and just redraws once.
                    return "";
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {

                    calendarView.update();
                });
    }

    private void showMonth() {

        weekRecyclerView.setVisibility(View.GONE);
        rgWeek.setVisibility(View.GONE);
        calendarView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one WeekBean per Week value; with no passed days every day starts selected, otherwise
     * only the passed ones are.
     */
    private void getWeekDay() {

        for (Week week : Week.values()) {

            String day = String.valueOf(week.getDay());
            weekBeanList.add(new WeekBean(week, selectedDayOfMonthList.size() <= 0 || selectedDayOfMonthList.contains(day)));  // isSelect =  day是选中选项， 或默认每天都是选中的
            // Every day is added here; the block below replaces the set when days were passed in.
            selectDayList.add(day);
        }

        if (selectedDayOfMonthList.size() > 0)  // 选中的day 更新selectDayList
        {
            selectDayList.clear();
            selectDayList.addAll(selectedDayOfMonthList);
            updateWeekBar();  // 更新Every等组件
            // The radio listener is not attached yet, so a check made by updateWeekBar fires no
            // switchWeek to consume onlyChangeRb; clearing it here keeps the user's first radio
            // tap from being ignored.
            onlyChangeRb = false;
        }

        // The adapter holds these same WeekBean objects, which updateSelectWeek and switchWeek
        // later flip in place.
        adapter.setNewInstance(weekBeanList);  // weekAdapter 更新数据
    }

    private void initListener() {

        findViewById(R.id.backView).setOnClickListener(v -> finish());

        doneView.setOnClickListener(v -> handleDone());

        // adapter exists only in week mode, so month mode gets no item listener.
        if (adapter != null)
        {
            adapter.setOnItemClickListener((adapter, view, position) -> {

                updateSelectWeek(position);
            });
        }

        rgWeek.setOnCheckedChangeListener((group, checkedId) -> switchWeek(checkedId));
    }

    private void initAdapter() {

        calendarView.setVisibility(View.GONE);
        weekRecyclerView.setVisibility(View.VISIBLE);

        adapter = new WeekAdapter();
        weekRecyclerView.setAdapter(adapter);
        
        if (weekMode) {
            
            getWeekDay();  // 初始化星期列表
        }
    }

    /**
     * 选中星期选项
     *
     * @param position
     */
    private void updateSelectWeek(int position) {

        try
        {

            // Clearing first makes the later setChecked in updateWeekBar a real change, so its
            // listener call fires and consumes onlyChangeRb; the clear itself reaches switchWeek
            // as -1 and is ignored.
            rgWeek.clearCheck();  // 自定义的item点击选择，就会清理调rg的选中状态

            // A stale position throws here before selectDayList is touched; the catch only logs
            // it.
            WeekBean weekBean = adapter.getData().get(position);  // 选中的week bean
            if (weekBean.isSelect){  // 取消选中

                selectDayList.remove(String.valueOf(weekBean.getWeek().getDay()));
            }
            else {  // 选中

                selectDayList.add(String.valueOf(weekBean.getWeek().getDay()));
            }
            weekBean.setSelect(!weekBean.isSelect);
            adapter.notifyItemChanged(position);  // 刷新该item

            updateWeekBar();
        }catch (IndexOutOfBoundsException exception){
            exception.printStackTrace();
        }
    }

    // 根据 selectWeekList 来更新 WEEKEND ，weekdays and every
    private void updateWeekBar(){

        // E.g. only Saturday and Sunday checks Weekend, five days without either checks Weekdays,
        // all seven checks Every, and any other set, such as Monday alone, clears the group.
        if (selectDayList.size() == 2 &&   // 正好选择了周六周天，就设置启动weekEnd选项
            selectDayList.contains(String.valueOf(Week.SUNDAY.getDay())) &&
            selectDayList.contains(String.valueOf(Week.SATURDAY.getDay()))){

            onlyChangeRb = true;
            rbWeekend.setChecked(true);
        }
        else if (selectDayList.size() == 5 &&  // 选择的是weekdays, 开启weekdays
                !selectDayList.contains(String.valueOf(Week.SUNDAY.getDay())) &&
                !selectDayList.contains(String.valueOf(Week.SATURDAY.getDay()))){

            onlyChangeRb = true;
            rbWeekdays.setChecked(true);
        }
        else if (selectDayList.size() == 7){  // 选择的是周天到周六，一整个星期

            onlyChangeRb = true;
            rbEvery.setChecked(true);
        }
        else {

            rgWeek.clearCheck();
        }
    }

    /**
     * Rewrites the whole selection from a radio choice: selectDayList is emptied and refilled from
     * the adapter items, each item's flag chosen by its Week type. Any checked id other than
     * weekdaysRb and weekendRb selects all days.
     */
    private void switchWeek(int checkedId) {

        if (checkedId == -1)  // 全部被取消选中
        {
            return;
        }

        if (clear || onlyChangeRb)  // onlyChangeRb: 仅同步单选按钮状态，不改动星期选择
        {
            clear = false;
            onlyChangeRb = false;
            return;
        }

        selectDayList.clear();  // 删除全部可选week
        List<WeekBean> list = adapter.getData();

        int mode = 0;  // 选中的模式
        switch (checkedId)
        {
            case R.id.weekdaysRb:
            {
                mode = 1;  // weekdays
                break;
            }
            case R.id.weekendRb:
            {
                mode = 2;  // weekend
                break;
            }
            default: break;
        }

        for (WeekBean week : list) {

            if (mode == 0){  // every

                week.isSelect = true;
                selectDayList.add(String.valueOf(week.getWeek().getDay()));
            }
            else if (mode == 1){  // weekdays

                // Matched by the type string, not the day number, so which days count as weekdays
                // is decided by Week.getType.
                if (week.getWeek().getType().equalsIgnoreCase("WEEKDAYS")){  // 非周六周天

                    week.isSelect = true;
                    selectDayList.add(String.valueOf(week.getWeek().getDay()));
                }
                else {

                    week.isSelect = false;
                }
            }
            else {  // weekend

                if (week.getWeek().getType().equalsIgnoreCase("WEEKEND")){

                    week.isSelect = true;
                    selectDayList.add(String.valueOf(week.getWeek().getDay()));
                }
                else {

                    week.isSelect = false;
                }
            }
        }
        // Flags are written directly rather than through setSelect, and all rows are redrawn since
        // any of them may have changed.
        adapter.notifyDataSetChanged();
    }

    /**
     * 点击完成，返回选中结果到上个页面
     */
    private void handleDone() {
        
        // Either mode refuses an empty selection with a toast and leaves the screen open; only a
        // non-empty choice sets RESULT_OK and finishes.
        Bundle bundle = new Bundle();
        Intent intent = new Intent();

        // week mode
        if (weekMode) {
            
            if (selectDayList.size() == 0) {
                ToastUtil.toastCenter("Please at least select one option");
                return;
            }
            bundle.putBoolean(KEY_DAY_MODE, true);
            // Copied from the set, so the returned order is not kept.
            bundle.putStringArrayList(KEY_DAY_LIST, new ArrayList<>(selectDayList));
        } 
        // month mode
        else {
            
            bundle.putBoolean(KEY_DAY_MODE, false);
            List<String> list = calendarView.getSelectData();
            if (list.size() == 0) {
                ToastUtil.toastCenter("Please at least select one option");
                return;
            }
            // The cast throws ClassCastException unless getSelectData returns an ArrayList; the
            // reader can still fetch the value with getStringArrayList.
            bundle.putSerializable(KEY_DAY_LIST, (ArrayList<String>)list);
        }
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {


    }

    /**
     * Binds each WeekBean to item_week: the localized day label and a checked or unchecked box
     * image chosen by isSelect.
     */
    private static class WeekAdapter extends BaseQuickAdapter<WeekBean, BaseViewHolder> {

        public WeekAdapter() {

            super(R.layout.item_week);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, WeekBean weekBean) {

            baseViewHolder.setText(R.id.weekView, weekBean.getWeek(getContext()));
            baseViewHolder.setImageResource(R.id.selectView, weekBean.isSelect() ? R.mipmap.ic_rectangle_check : R.mipmap.ic_rectangle_uncheck);
        }
    }

    /**
     * Pairs a Week with its mutable selection flag; code that flips the flag must notify the
     * adapter afterwards for the row to redraw.
     */
    private static class WeekBean implements Serializable {

        private boolean isSelect;
        private Week week;

        public WeekBean(Week week, boolean isSelect) {

            this.isSelect = isSelect;
            this.week = week;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public String getWeek(Context context) {

            return week.getWeek(context);
        }
        public Week getWeek() {
            return week;
        }
    }
}
