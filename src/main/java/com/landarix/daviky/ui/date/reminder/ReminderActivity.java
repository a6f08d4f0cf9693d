/*
 * Runs a screen for adding or editing a medication reminder that lets the user set up to four
 * alarm times, a list of named medicines with dose counts and photos, and a weekly or monthly
 * repeat. onCreate builds views and adapters with one blank time and one blank medicine, and by
 * default selects every weekday and today's day of the month. The first onResume loads a stored
 * reminder when the intent carries an id. Results from the repeat, camera and gallery screens feed
 * back through onActivityResult. Done checks the input, builds one ReminderEntity per time,
 * schedules its alarms and stores the entities off the main thread, then closes.
 */
package com.landarix.daviky.ui.date.reminder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.landarix.base.constant.Constant;
import com.landarix.base.constant.RequestCode;
import com.landarix.base.ui.activity.BaseActivity;
import com.landarix.base.util.ScreenUtil;
import com.landarix.base.util.ToastUtil;
import com.landarix.base.view.dialog.BottomPickerDialog;
import com.landarix.base.view.dialog.BottomSelectorDialog;
import com.landarix.base.view.dialog.InputDialog;
import com.landarix.base.view.dialog.LoadingDialog;
import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.model.AlarmTimBean;
import com.landarix.daviky.ui.date.RepeatActivity;
import com.landarix.daviky.ui.date.adapter.LoopTimeAdapter;
import com.landarix.daviky.ui.date.adapter.MedicationAdapter;
import com.landarix.daviky.ui.date.adapter.Week;
import com.landarix.daviky.ui.date.reminder.receiver.AlarmReceiver;
import com.landarix.daviky.ui.photo.DrugCameraActivity;
import com.landarix.daviky.ui.photo.DrugCropActivity;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;

import io.reactivex.Flowable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReminderActivity extends BaseActivity {
    /**
     * Request code for RepeatActivity; onActivityResult sends a matching OK result to
     * handleRepeat.
     */
    public static final int REQUEST_CODE_DATA = 3;

    public static final String EXTRA_REMINDER_ID = "reminder_id";
    /**
     * Key read as a long by getReminderById; an absent value gives -1, which leaves the screen in
     * add mode.
     */
    public static final String BUNDLE_REMINDER_ID = "bundle_reminder_id";

    /**
     * The add-medicine button hides once the adapter holds exactly this many rows.
     */
    private static final int PILL_LIMIT = 128;
    private TextView medicationTxtView;
    private TextView editView;
    private RadioGroup dayModeRg;

    private View addTimeView;
    private View addMedicinesView;

    private RecyclerView timeRecyclerView;
    private TextView repeatDayView;
    private RecyclerView medicationRecyclerView;

    private View repeatView;

    private TextView doneView;
    private CompositeDisposable disposable;
    private ReminderManager reminderManager;
    private Calendar calendar;

    private LoopTimeAdapter loopTimeAdapter;
    private MedicationAdapter medicationAdapter;

    private List<MedicineInfo> medicationList = new ArrayList<>();
    /**
     * Its size gates adding times (below 4) and deleting them (above 1), next to the adapter's own
     * data.
     */
    private List<AlarmTimBean> alarmList = new ArrayList<>();

    /**
     * Weekday numbers kept as strings for week mode; sent to RepeatActivity and replaced by its
     * result.
     */
    private ArrayList<String> selectWeekList = new ArrayList<>();
    /**
     * Days of the month kept as strings for month mode, handled the same way as selectWeekList.
     */
    private ArrayList<String> selectDayList = new ArrayList<>();

    /**
     * Chooses which selection list is validated, shown, sent to RepeatActivity and scheduled.
     */
    private boolean daysOfWeek = true;

    /**
     * Position of the time row whose picker is open, or -1 after that row is deleted.
     */
    private int expandIndex = -1;

    /**
     * Ensures the stored reminder loads only on the first onResume.
     */
    private boolean init = true;

    // medicine position waiting for a picked image
    private int index = -1;


    /**
     * Opens the screen without a reminder id, so getReminderById finds -1 and the screen starts
     * empty.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ReminderActivity.class);
        context.startActivity(intent);
    }

    /**
     * initView must run before initData and initListener, which use the views and adapters it
     * creates. initToolbar sets doneView, which initListener also needs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the current selections and images stay as
        // they were.
        if (resultCode == RESULT_OK) {
            // REQUEST_CODE_CHOOSE_IMAGE is used by both the camera and the gallery flows opened
            // from openPhotoDialog.
            if (requestCode == REQUEST_CODE_DATA) {
                handleRepeat(data);
            } else if (requestCode == Constant.REQUEST_CODE_CHOOSE_IMAGE) {
                handlePhoto(data);
            }
        }
    }

    /**
     * Path and row position come from the camera or crop screen. A position of -1 makes
     * updateMedicineImage delete the new file instead of attaching it.
     */
    private void handlePhoto(Intent result) {
        if (result != null) {
            String compressPath = result.getStringExtra("key_image_path");
            int position = result.getIntExtra("key_image_position", -1);
            updateMedicineImage(position, compressPath);
        }
    }

    /**
     * The returned list replaces the one for the returned mode. Week mode relabels the repeat bar;
     * month mode blanks it.
     */
    private void handleRepeat(Intent result) {
        if (result != null) {
            Bundle bundle = result.getExtras();
            if (bundle != null) {
                daysOfWeek = bundle.getBoolean("dayMode");
                if (daysOfWeek) {
                    selectWeekList = bundle.getStringArrayList("KEY_DAY_LIST");
                    updateWeekBar();
                } else {
                    selectDayList = bundle.getStringArrayList("KEY_DAY_LIST");
                    repeatDayView.setText("");
                }
            }
        }
    }


    /**
     * Also creates the disposable container, the ReminderManager and both adapters, each seeded
     * with one blank row.
     */
    private void initView() {
        medicationTxtView = findViewById(R.id.medicationTxtView);
        editView = findViewById(R.id.editView);
        dayModeRg = findViewById(R.id.radioGroup);
        addTimeView = findViewById(R.id.addTimeView);
        addMedicinesView = findViewById(R.id.addMedicineView);
        timeRecyclerView = findViewById(R.id.timeRecyclerView);
        repeatDayView = findViewById(R.id.repeatDayView);
        medicationRecyclerView = findViewById(R.id.medicationRecyclerView);
        repeatView = findViewById(R.id.repeatModeView);
        disposable = new CompositeDisposable();
        reminderManager = new ReminderManager(getApplicationContext());
        initMediaAdapter();
        initTimeAdapter();
    }

    private void initData() {
        // Only the first character, the asterisk, is painted red to mark the field as required.
        SpannableString spannableString = new SpannableString("* " + getString(R.string.medication));
        spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        medicationTxtView.setText(spannableString);
        // Defaults to every weekday and today's day of the month. The calendar created here is
        // reused by createReminderList.
        getWeekDay();
        getDay();
        calendar = Calendar.getInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without this flag, returning from RepeatActivity or the photo screens would reload the
        // stored reminder and overwrite edits.
        if (init) {
            init = false;
            getReminderById();
        }
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            doneView = findViewById(R.id.rightView);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeButtonEnabled(false);
                actionBar.setDisplayHomeAsUpEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            doneView.setCompoundDrawables(null, null, null, null);
            doneView.setText(getString(R.string.done));
            TextView textView = findViewById(R.id.tv_header_title);
            textView.setText(getText(R.string.add_reminders));
        }
    }

    private void initListener() {
        findViewById(R.id.backView).setOnClickListener(v -> finish());
        repeatView.setOnClickListener(v -> handleDayMode());
        // Switching mode keeps both lists, so switching back restores the earlier choice. Week
        // mode rebuilds the label; month mode blanks it.
        dayModeRg.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.weekRb:
                    daysOfWeek = true;
                    updateWeekBar();
                    break;
                case R.id.monthRb:
                    daysOfWeek = false;
                    repeatDayView.setText("");
                    break;
            }
        });
        // Adding a time closes every open picker, enables delete on the first row, and appends a
        // new expanded time based on the last row's time. The button hides when the fourth row is
        // added.
        addTimeView.setOnClickListener(v -> {
            if (alarmList.size() < 4) {
                try {
                    List<AlarmTimBean> beans = loopTimeAdapter.getData();
                    for (int i = 0; i < beans.size(); i++) {
                        AlarmTimBean tempBean = beans.get(i);
                        if (tempBean.isExpand()) {
                            tempBean.setExpand(false);
                            loopTimeAdapter.notifyItemChanged(i);
                        }
                    }
                } catch (IndexOutOfBoundsException exception) {
                    exception.printStackTrace();
                }
                setTimeDeleteEnable(true);
                alarmList.add(getFutureNewTime());
                loopTimeAdapter.getData().add(getFutureNewTime());
                loopTimeAdapter.notifyItemInserted(alarmList.size());
                expandIndex = loopTimeAdapter.getData().size() - 1;
                if (loopTimeAdapter.getData().size() == 4) {
                    addTimeView.setVisibility(View.GONE);
                }
            }
        });
        addMedicinesView.setOnClickListener(v -> {
            // With this check, a row can still be added while the adapter holds exactly PILL_LIMIT
            // rows. The equality test below hides the button when the count lands on PILL_LIMIT.
            if (medicationAdapter.getData().size() <= PILL_LIMIT) {
                medicationList.add(new MedicineInfo());
                medicationAdapter.getData().add(new MedicineInfo());
                medicationAdapter.notifyItemInserted(medicationList.size());
                if (medicationAdapter.getData().size() == PILL_LIMIT) {
                    addMedicinesView.setVisibility(View.GONE);
                }
                // With at least two rows there is now something to delete, so the edit button is
                // shown at full strength.
                editView.setAlpha(1.0f);
            }
        });
        loopTimeAdapter.setOnItemChildClickListener((adapter, view, position) -> handlerLoopTime(position, view));
        loopTimeAdapter.setOnItemClickListener((adapter, view, position) -> shrinkAndExpandTimePicker(position));
        medicationAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The row's current dose count goes along so the picker can open on it.
            int num = medicationAdapter.getData().get(position).getNum();
            handleMedication(view.getId(), position, num);
        });
        doneView.setOnClickListener(v -> {
            insertReminderToDb();
        });
        editView.setOnClickListener(v -> {
            // Delete mode toggles only while more than one medicine exists. The label shows done
            // while deleting and edit otherwise.
            if (medicationAdapter.getData().size() > 1) {
                medicationAdapter.setDelete();
                medicationRecyclerView.clearFocus();
                boolean delete = medicationAdapter.isDelete();
                editView.setText(getString(delete ? R.string.done : R.string.edit));
                editView.setAlpha(1.0f);
            }
        });
        // Posting waits until the root view is laid out before a layout listener is attached.
        View contentView = findViewById(R.id.rootView);
        contentView.post(() -> {
            contentView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
                int screenHeight = ScreenUtil.getScreenHeight(ReminderActivity.this);
                // keyboard hidden
                if (screenHeight <= r.bottom) {
                    medicationRecyclerView.clearFocus();
                }
            });
        });
    }

    /**
     * Works as an accordion: every expanded row is closed, then the tapped row is opened, so at
     * most one picker is open. Tapping the open row opens it again rather than closing it.
     * Out-of-range positions are ignored, and any exception is caught and printed.
     */
    private void shrinkAndExpandTimePicker(int position) {
        try {
            if (position != -1 && position < loopTimeAdapter.getData().size()) {
                List<AlarmTimBean> beans = loopTimeAdapter.getData();
                for (int i = 0; i < beans.size(); i++) {
                    AlarmTimBean tempBean = beans.get(i);
                    if (tempBean.isExpand()) {
                        tempBean.setExpand(false);
                        loopTimeAdapter.notifyItemChanged(i);
                    }
                }
                expandIndex = position;
                AlarmTimBean bean = loopTimeAdapter.getData().get(expandIndex);
                if (!bean.isExpand()) {
                    bean.setExpand(true);
                }
                loopTimeAdapter.notifyItemChanged(expandIndex);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The new time starts expanded. If the list is empty, get(-1) throws, which is caught, and the
     * bean keeps its default time.
     */
    private AlarmTimBean getFutureNewTime() {
        AlarmTimBean alarmTimBean = new AlarmTimBean();
        alarmTimBean.setExpand(true);
        try {
            List<AlarmTimBean> beans = loopTimeAdapter.getData();
            AlarmTimBean lastBean = beans.get(beans.size() - 1);
            if (lastBean != null) {
                alarmTimBean.setFutureTime(lastBean.getTime(), 1);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return alarmTimBean;
    }

    /**
     * Only row 0 is changed: it can't be deleted while it is the only time, and becomes deletable
     * once a second one exists.
     */
    private void setTimeDeleteEnable(boolean isDelete) {
        List<AlarmTimBean> beans = loopTimeAdapter.getData();
        if (beans.size() > 0) {
            beans.get(0).setDeleteEnable(isDelete);
            loopTimeAdapter.notifyItemChanged(0);
        }
    }

    /**
     * Deletes a time only when more than one exists and the row allows deletion. A row with a
     * stored id also has its database reminder deleted right away. expandIndex is cleared before
     * the deletable check.
     */
    private void handlerLoopTime(int position, View view) {
        if (position != -1 && position < loopTimeAdapter.getData().size()) {
            if (view.getId() == R.id.deleteView) {
                if (alarmList.size() > 1) {
                    if (expandIndex == position) {
                        expandIndex = -1;
                    }
                    AlarmTimBean bean = loopTimeAdapter.getData().get(position);
                    if (bean.isDeleteEnable()) {
                        if (bean.getId() != -1) {
                            reminderManager.deleteReminder(bean.getId()).subscribe();
                        }
                        alarmList.remove(position);
                        loopTimeAdapter.getData().remove(position);
                        loopTimeAdapter.notifyItemRemoved(position);
                        // Going down to one time disables delete on the remaining row, and the add
                        // button shows again because there are now fewer than four.
                        if (alarmList.size() == 1) {
                            setTimeDeleteEnable(false);
                        }
                        addTimeView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (view.getId() == R.id.shrinkView) {
                shrinkAndExpandTimePicker(position);
            }
        }
    }


    /**
     * Starts with one blank medicine so the list is never empty.
     */
    private void initMediaAdapter() {
        medicationAdapter = new MedicationAdapter();
        medicationList.add(new MedicineInfo());
        medicationAdapter.setList(medicationList);
        medicationRecyclerView.setAdapter(medicationAdapter);
    }

    /**
     * The first time row can't be deleted, which keeps at least one time.
     */
    private void initTimeAdapter() {
        loopTimeAdapter = new LoopTimeAdapter();
        AlarmTimBean alarmTimBean = new AlarmTimBean();
        alarmTimBean.setDeleteEnable(false);
        alarmList.add(alarmTimBean);
        loopTimeAdapter.setList(alarmList);
        timeRecyclerView.setAdapter(loopTimeAdapter);
    }

    private void handleDayMode() {
        start(ReminderActivity.this, daysOfWeek);
    }

    /**
     * Sends the current mode's list and the mode flag. RepeatActivity answers with the same keys,
     * which handleRepeat reads.
     */
    public void start(Context context, boolean isWeekMode) {
        Intent intent = new Intent(context, RepeatActivity.class);
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("KEY_DAY_LIST", isWeekMode ? selectWeekList : selectDayList);
        bundle.putBoolean("dayMode", isWeekMode);
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_CODE_DATA);
    }

    /**
     * Dispatches on the id of the child view tapped in a medicine row. Stale positions, -1 or past
     * the end, are ignored.
     */
    private void handleMedication(int viewId, int position, int num) {
        if (position != -1 && position < medicationAdapter.getData().size()) {
            switch (viewId) {
                case R.id.deleteView:
                    deleteMedicineInfo(position);
                    break;
                case R.id.pillView:
                    openPickerPillDialog(position, num);
                    break;
                case R.id.imagePathView:
                    openPhotoDialog(position);
                    break;
                case R.id.medicationNameView:
                    setMedicineName(position);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog opens with the current name. On confirm, the row at the same position is fetched
     * again and renamed.
     */
    private void setMedicineName(int position) {
        MedicineInfo info = medicationAdapter.getData().get(position);
        if (info != null) {
            final InputDialog dialog = new InputDialog(ReminderActivity.this);
            dialog.setTitle(R.string.input_medicine_name);
            dialog.setContent(info.getName());
            dialog.setInputListener(new InputDialog.InputListener() {
                @Override
                public void onConfirm(String content) {
                    MedicineInfo info = medicationAdapter.getData().get(position);
                    if (info != null) {
                        info.setName(content);
                        medicationAdapter.notifyItemChanged(position);
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * Keeps at least one medicine and deletes the row's photo file from disk before removing the
     * row. When one row remains, the edit button is dimmed, reset to edit, and setDelete is
     * called, as the edit button does.
     */
    private void deleteMedicineInfo(int position) {
        List<MedicineInfo> infoList = medicationAdapter.getData();
        if (infoList.size() > 1) {
            MedicineInfo info = infoList.get(position);
            if (info != null) {
                String imagePath = info.getImagePath();
                if (imagePath != null && !imagePath.isEmpty()) {
                    deleteImageFile(imagePath);
                }
                medicationAdapter.getData().remove(position);
                medicationAdapter.notifyItemRemoved(position);
                addMedicinesView.setVisibility(View.VISIBLE);
                if (medicationAdapter.getData().size() == 1) {
                    editView.setAlpha(0.5f);
                    editView.setText(R.string.edit);
                    medicationAdapter.setDelete();
                }
            }
        }
    }

    /**
     * Choice 0 opens the camera with the row position directly. Any other choice stores the
     * position in index and asks for storage permissions first, and the gallery opens in
     * onPermissionsGranted.
     */
    private void openPhotoDialog(int position) {
        String[] stringArray = getResources().getStringArray(R.array.avatar_source_array);
        BottomSelectorDialog dialog = new BottomSelectorDialog(this, stringArray);
        dialog.setOnSelectedListener(selected -> {
            if (selected == 0) {
                DrugCameraActivity.start(ReminderActivity.this, Constant.REQUEST_CODE_CHOOSE_IMAGE, position);
            } else {
                index = position;
                requestPermissions(RequestCode.REQUEST_CODE_PERMISSION_WRITE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, R.string.permission_write);
            }
        });
        dialog.show();
    }

    /**
     * Opens a single-image gallery picker that goes on to DrugCropActivity. The result comes back
     * under REQUEST_CODE_CHOOSE_IMAGE, and index is passed along so the crop result carries the
     * row position.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        super.onPermissionsGranted(requestCode, perms);
        if (requestCode == RequestCode.REQUEST_CODE_PERMISSION_WRITE) {
            Matisse.from(ReminderActivity.this)
                    .choose(MimeType.ofSubImage())
                    .showSingleMediaType(true)
                    .maxSelectable(1)
                    .thumbnailScale(0.85f)
                    .toActivity(DrugCropActivity.class, Constant.REQUEST_CODE_CROP_IMAGE)
                    .forResult(Constant.REQUEST_CODE_CHOOSE_IMAGE, index);
        }
    }

    /**
     * The picked value becomes the row's dose count and the row redraws.
     */
    private void openPickerPillDialog(int position, int num) {
        BottomPickerDialog dialog = new BottomPickerDialog(ReminderActivity.this, position, num);
        dialog.setOnSelectedListener((index, value) -> {
            MedicineInfo info = medicationAdapter.getData().get(position);
            info.setNum(value);
            medicationAdapter.notifyItemChanged(position);
        });
        dialog.show();
    }

    /**
     * A new photo replaces the row's old file, which is deleted from disk. With no row to attach
     * to, the new file is deleted instead.
     */
    private void updateMedicineImage(int position, String imagePath) {
        if (position != -1) {
            MedicineInfo info = medicationAdapter.getData().get(position);
            if (info != null) {
                String oldPath = info.getImagePath();
                if (oldPath != null && !oldPath.isEmpty()) {
                    deleteImageFile(oldPath);
                }
                info.setImagePath(imagePath);
                medicationAdapter.notifyItemChanged(position);
            }
        } else {
            deleteImageFile(imagePath);
        }
    }

    private void deleteImageFile(String imagePath) {
        File file = new File(imagePath);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Loads the reminder named by the intent id on the manager's Single and observes it on the
     * main thread. A missing id, a failed lookup or a reminder with id -1 leaves the screen as it
     * is.
     */
    private void getReminderById() {
        try {
            long reminderId = getIntent().getLongExtra(BUNDLE_REMINDER_ID, -1);
            if (reminderId != -1) {
                Single<ReminderEntity> reminderSingle = null;
                try {
                    reminderSingle = reminderManager.getReminder(reminderId);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                if (reminderSingle != null) {
                    Disposable subscribe = reminderSingle
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(reminder -> {
                                if (reminder != null && reminder.getId() != -1) {
                                    // REPEAT_TYPE_WEEK means weekly; anything else selects the
                                    // monthly mode.
                                    daysOfWeek = reminder.getRepeatType() == ReminderEntity.REPEAT_TYPE_WEEK;
                                    // check may fire the radio listener, which sets the mode and
                                    // label. The lists are rebuilt below and the week label is
                                    // refreshed again.
                                    dayModeRg.check(daysOfWeek ? R.id.weekRb : R.id.monthRb);
                                    if (daysOfWeek) {
                                        Set<Integer> weekList = reminder.getWeekList();
                                        selectWeekList.clear();
                                        for (Integer day : weekList) {
                                            selectWeekList.add(String.valueOf(day));
                                        }
                                        updateWeekBar();
                                    } else {
                                        Set<Integer> monthList = reminder.getMonthList();
                                        selectDayList.clear();
                                        for (Integer day : monthList) {
                                            selectDayList.add(String.valueOf(day));
                                        }
                                        repeatDayView.setText("");
                                    }

                                    // A stored reminder holds one time. Its bean keeps the
                                    // database id, so Done reuses that id and delete removes that
                                    // row. Delete stays off because it is the only time.
                                    AlarmTimBean bean = new AlarmTimBean();
                                    bean.setId(reminder.getId());
                                    bean.setTime(reminder.getTime());
                                    bean.setDeleteEnable(false);
                                    loopTimeAdapter.getData().clear();
                                    loopTimeAdapter.getData().add(bean);
                                    loopTimeAdapter.notifyDataSetChanged();
                                    List<MedicineInfo> infos = reminder.getInfoList();
                                    medicationAdapter.getData().clear();
                                    medicationAdapter.addData(infos);
                                    medicationAdapter.notifyDataSetChanged();
                                    // The edit button is dimmed when there is nothing to delete.
                                    editView.setAlpha(infos.size() <= 1 ? 0.5f : 1.0f);
                                }
                            });
                    disposable.add(subscribe);
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Saving is blocked by duplicate or missing times or an empty day selection. Only medicines
     * with a name are saved. If none has a name, a toast asks for one.
     */
    private void insertReminderToDb() {
        if (exitSameTime()) return;
        List<MedicineInfo> medicineList = exitEmptyMedicineName();
        if (medicineList.size() > 0) {
            final LoadingDialog dialog = new LoadingDialog(ReminderActivity.this);
            dialog.show();
            // Building the entities, which also schedules the alarms, and inserting them run on
            // the io scheduler. Dismissing the dialog and finishing run back on the main thread.
            Disposable disposable = Flowable.just(1)
                    .subscribeOn(Schedulers.io())
                    .map(integer -> {
                        List<ReminderEntity> reminders = createReminderList(medicineList);
                        reminderManager.insertReminder(reminders).subscribe();
                        return 1;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(i -> {
                        dialog.dismiss();
                        finish();
                    });
            this.disposable.add(disposable);
        } else {
            ToastUtil.toastCenter("Please enter medication name");
        }
    }

    /**
     * Builds one entity per time row, each carrying the same named medicines, mode and selected
     * days. A time that doesn't split into three parts is skipped, so no alarm or entity is made
     * for it.
     */
    private List<ReminderEntity> createReminderList(List<MedicineInfo> medicineList) {
        List<ReminderEntity> reminders = new ArrayList<>();
        List<AlarmTimBean> alarmTimBeans = loopTimeAdapter.getData();
        for (AlarmTimBean timBean : alarmTimBeans) {
            ReminderEntity reminder = new ReminderEntity();
            // A time loaded from the database keeps its stored id; a new row gets the current time
            // in milliseconds plus 100 per row already built, so the rows of one Done never share
            // an id, nor, with a day of 1 to 31 added, an alarm request code.
            reminder.setId(timBean.getId() != -1L ? timBean.getId() : System.currentTimeMillis() + reminders.size() * 100L);
            String time = timBean.getTime();
            // hour:minute:half-of-day
            String[] times = time.split(":");
            if (times.length == 3) {
                String hour = times[0];
                String min = times[1];
                String mid = times[2];
                // The hour is read on a 12-hour clock, 12 counting as 0, and any third part but 0
                // adds 12: "7:30:1" becomes HOUR_OF_DAY 19, "12:30:0" 0 and "12:30:1" 12.
                int date = Integer.parseInt(mid) == 0 ? Integer.parseInt(hour) % 12 : Integer.parseInt(hour) % 12 + 12;
                // Hour and minute are set once per time. Each day pass below only changes the
                // date, seconds and milliseconds, so the time carries over.
                calendar.set(Calendar.HOUR_OF_DAY, date);
                calendar.set(Calendar.MINUTE, Integer.parseInt(min));
                calendar.set(Calendar.SECOND, 0);
                if (daysOfWeek) {
                    for (String dayStr : selectWeekList) {
                        // In week mode each selected weekday (1 = Monday … 7 = Sunday) gets its own
                        // weekly alarm, first on the next such day at the chosen time, with that
                        // weekday as its last argument.
                        Calendar instance = Calendar.getInstance();
                        calendar.set(instance.get(Calendar.YEAR), instance.get(Calendar.MONTH), instance.get(Calendar.DAY_OF_MONTH));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        // Calendar's DAY_OF_WEEK counts Sunday as 1, so day % 7 + 1 maps this
                        // app's day onto it. Example: on a Wednesday (4), Monday "1" gives (1 + 8
                        // - 4) % 7 = 5 days ahead, and Sunday "7" gives (0 + 8 - 4) % 7 = 4.
                        calendar.add(Calendar.DAY_OF_MONTH, (Integer.parseInt(dayStr) % 7 + 8 - instance.get(Calendar.DAY_OF_WEEK)) % 7);
                        // Offset 0 means today. If today's chosen time has already passed, the
                        // first alarm moves to the same weekday next week.
                        if (calendar.before(instance)) calendar.add(Calendar.DAY_OF_MONTH, 7);
                        new AlarmReceiver().setRepeatAlarm(getApplicationContext(), calendar, reminder.getId(), Integer.parseInt(dayStr));
                        reminder.addWeekDay(Integer.parseInt(dayStr));
                    }
                } else {
                    for (String dayStr : selectDayList) {
                        // In month mode, only the day of the month on the shared calendar is set.
                        // Its year and month stay as the calendar already holds them.
                        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dayStr));
                        calendar.set(Calendar.SECOND, 0);
                        calendar.set(Calendar.MILLISECOND, 0);
                        new AlarmReceiver().setAlarm(getApplicationContext(), calendar, reminder.getId(), Integer.parseInt(dayStr));
                        reminder.addMonthDay(Integer.parseInt(dayStr));
                    }
                }
                reminder.setInfoList(medicineList);
                reminder.setRepeatType(daysOfWeek);
                reminder.setTime(timBean.getTime());
                reminders.add(reminder);
            }
        }
        return reminders;
    }

    /**
     * Returns true after showing a toast when saving must stop. Times are compared as strings, so
     * two rows reading "8:00:0" count as the same. It also stops when there are no times, or when
     * the current mode has no selected day.
     */
    private boolean exitSameTime() {
        List<AlarmTimBean> data = loopTimeAdapter.getData();
        Set<String> alarmSet = new HashSet<>();
        for (AlarmTimBean bean : data) {
            if (alarmSet.contains(bean.getTime())) {
                ToastUtil.toastCenter("The time can not be same");
                return true;
            } else {
                alarmSet.add(bean.getTime());
            }
        }
        if (alarmSet.size() == 0) {
            ToastUtil.toastCenter("Please select time");
            return true;
        }
        if ((daysOfWeek ? selectWeekList : selectDayList).size() == 0) {
            ToastUtil.toastCenter("Please at least select one option");
            return true;
        }
        return false;
    }

    /**
     * Keeps only medicines whose name isn't empty, in their list order.
     */
    private List<MedicineInfo> exitEmptyMedicineName() {
        List<MedicineInfo> lists = new ArrayList<>();
        List<MedicineInfo> infos = medicationAdapter.getData();
        for (MedicineInfo info : infos) {
            if (!info.getName().isEmpty()) {
                lists.add(info);
            }
        }
        return lists;
    }

    /**
     * Exactly Saturday and Sunday read as weekend. Five days with neither read as weekdays, and
     * all seven as every day. Anything else lists short names, for example "1" and "3" joined by a
     * space.
     */
    private void updateWeekBar() {
        if (selectWeekList.size() == 2 && selectWeekList.contains(String.valueOf(Week.SUNDAY.getDay())) && selectWeekList.contains(String.valueOf(Week.SATURDAY.getDay()))) {
            repeatDayView.setText(getString(R.string.weekend));
        } else if (selectWeekList.size() == 5 && !selectWeekList.contains(String.valueOf(Week.SUNDAY.getDay())) && !selectWeekList.contains(String.valueOf(Week.SATURDAY.getDay()))) {
            repeatDayView.setText(getString(R.string.weekdays));
        } else if (selectWeekList.size() == 7) {
            repeatDayView.setText(getString(R.string.every_day));
        } else {
            repeatDayView.setText(getSelectWeekStr());
        }
    }

    /**
     * Each abbreviation is followed by a space, and the final one is cut off by the substring.
     */
    private String getSelectWeekStr() {
        StringBuilder builder = new StringBuilder();
        for (String week : selectWeekList) {
            builder.append(Week.getAbWeek(this, Integer.parseInt(week)));
            builder.append(" ");
        }
        String s = builder.toString();
        return s.substring(0, s.length() - 1);
    }

    /**
     * Selects every Week value, so a new reminder repeats every day by default.
     */
    private void getWeekDay() {
        for (Week day : Week.values()) {
            selectWeekList.add(String.valueOf(day.getDay()));
        }
    }

    /**
     * Month mode starts on today's day of the month when nothing is selected yet.
     */
    private void getDay() {
        if (selectDayList.size() == 0) {
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            selectDayList.add(String.valueOf(day));
        }
    }


    /**
     * Layout resource this screen returns to BaseActivity.
     */
    @Override
    public int layoutId() {
        return R.layout.activity_reminder;
    }
}
