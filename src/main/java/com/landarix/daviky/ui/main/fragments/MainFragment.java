/*
 * Shows the medication reminders due today as an expandable list and lets the user add, open,
 * delete or switch them. When the view is built, every reminder is loaded from ReminderManager on
 * an io thread. Each reminder whose weekday or day-of-month list contains today becomes a root
 * node, with its medicines as child nodes. The toolbar Edit button toggles the adapter's edit
 * mode, and adapter callbacks lead to a delete confirmation, an active-flag update or a tip popup.
 * The list query, deletes and updates go into one CompositeDisposable that is cleared when the
 * view is destroyed.
 */
package com.landarix.daviky.ui.main.fragments;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.landarix.base.ui.fragment.BaseFragment;
import com.landarix.base.util.ToastUtil;
import com.landarix.base.view.dialog.ConfirmDialog;
import com.landarix.base.view.dialog.LoadingDialog;
import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.local.ReminderManager;
import com.landarix.daviky.model.node.MedicationInfoNode;
import com.landarix.daviky.model.node.MedicationRootNode;
import com.landarix.daviky.ui.date.reminder.ReminderActivity;
import com.landarix.daviky.ui.main.MainActivity;
import com.landarix.daviky.ui.main.fragments.adapter.node.MedicationNodeAdapter;
import com.landarix.daviky.util.TimeUtils;
import com.landarix.daviky.views.PopupNow;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainFragment extends BaseFragment {
    /**
     * Mirrors the adapter's edit flag. The Edit button flips both together, and addReminderRecord
     * resets both to off.
     */
    private boolean isEditMode = false;
    private RecyclerView recyclerView;
    private MedicationNodeAdapter nodeAdapter;
    private PopupNow popupNow;
    private View addNewEditView;
    private View emptyBannerView;
    private TextView addReminderView;
    private TextView editView;
    private TextView addPillView;

    /**
     * Holds the latest delete confirmation; each showDeleteDialog call replaces it with a new
     * dialog.
     */
    private ConfirmDialog mDialogSetting;
    private ReminderManager reminderManager;
    /**
     * Created once per fragment in onCreate; clear() in onDestroyView disposes its contents but
     * leaves it usable for the next view.
     */
    private CompositeDisposable disposable;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Built from the application context, so the manager does not hold on to the activity.
        reminderManager = new ReminderManager(requireActivity().getApplicationContext());
        disposable = new CompositeDisposable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    protected void initView(View view, @Nullable Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The views must be found before the init calls below, which read recyclerView,
        // addReminderView and the empty-state views.
        recyclerView = view.findViewById(R.id.alarmRecyclerView);
        addNewEditView = view.findViewById(R.id.addNewEditView);
        emptyBannerView = view.findViewById(R.id.emptyBannerView);
        addReminderView = view.findViewById(R.id.addReminderView);
        initToolbar(view);
        initAdapter();
        initData();
    }

    /**
     * Reuses the header's left view as the Edit button with no drawable, and its right view as the
     * add button with the pill icon. The title is a string TimeUtils builds from the current
     * Calendar, rendered as HTML.
     */
    private void initToolbar(@NonNull View view){
        editView = view.findViewById(R.id.backView);
        addPillView = view.findViewById(R.id.rightView);
        TextView titleView = view.findViewById(R.id.tv_header_title);
        FragmentActivity activity = getActivity();
        if(activity != null){
            editView.setCompoundDrawables(null,null,null, null);
            editView.setText(R.string.edit);
            //add reminder
            Drawable addDrawable = ContextCompat.getDrawable(activity,R.mipmap.ic_pill_add);
            if (addDrawable != null) {
                // setCompoundDrawables draws a drawable only within the bounds already set on it,
                // so without this line the icon would have zero size.
                addDrawable.setBounds(0, 0, addDrawable.getIntrinsicWidth(), addDrawable.getIntrinsicHeight());
                addPillView.setCompoundDrawables(addDrawable, null, null, null);
            }

            titleView.getPaint().setFakeBoldText(false);
            titleView.setText(Html.fromHtml(TimeUtils.getWeekDataStr(activity, Calendar.getInstance())));
        }
    }

    @Override
    protected void initListener() {
        super.initListener();

        addReminderView.setOnClickListener(v -> addReminderRecord(addReminderView));

        editView.setOnClickListener(v->{
            //list is not empty
            if(nodeAdapter.getData().size()>0){
                // The adapter gets the negated old value before isEditMode flips, so both end up
                // equal.
                nodeAdapter.setEdit(!isEditMode);
                nodeAdapter.notifyDataSetChanged();
                isEditMode = !isEditMode;
                editView.setText(isEditMode? R.string.done :R.string.edit);
            }
        });

        addPillView.setOnClickListener(v -> addReminderRecord(addPillView));

        nodeAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Only root nodes open ReminderActivity with their id; taps on medicine child rows do
            // nothing.
            BaseNode baseNode = nodeAdapter.getData().get(position);
            if (baseNode instanceof MedicationRootNode) {
                MedicationRootNode rootNode = (MedicationRootNode) baseNode;
                Intent intent = new Intent(requireActivity(), ReminderActivity.class);
                intent.putExtra("bundle_reminder_id", rootNode.getReminder().getId());
                requireActivity().startActivity(intent);
            }
        });
    }

    private void addReminderRecord(@NonNull View button) {
        // A disabled view ignores clicks, so a repeat tap within the 200 ms before the Handler
        // re-enables it starts no second activity.
        button.setEnabled(false);
        // Leaves edit mode first, so the list is back in normal mode when the user returns.
        if(nodeAdapter.getData().size()>0){
            nodeAdapter.setEdit(false);
            nodeAdapter.notifyDataSetChanged();
            isEditMode = false;
            editView.setText(R.string.edit);
        }
        ReminderActivity.start(getActivity());
        new Handler().postDelayed(() -> button.setEnabled(true), 200);
    }

    private void initAdapter() {
        nodeAdapter = new MedicationNodeAdapter(new MedicationNodeAdapter.OnTopBarClickListener() {
            @Override
            public void onDelete(int position, ReminderEntity entity) {
                // Each callback ignores position -1 and does nothing for it.
                if (position != -1) {
                    showDeleteDialog(position, entity);
                }
            }

            @Override
            public void onEdit(int position, boolean isOn) {
                if (position != -1) {
                    switchNotification(position, isOn);
                }
            }

            @Override
            public void showTip(int position, View view) {
                if (position != -1) {
                    showNowTip(view);
                }
            }
        });

        // Inflated with recyclerView as the parent for layout params only. The header occupies
        // adapter position 0 ahead of the data, hence the +1 in showNowTip.
        View headView = getLayoutInflater().inflate(R.layout.head_banner, recyclerView, false);
        nodeAdapter.addHeaderView(headView);
        recyclerView.setAdapter(nodeAdapter);
        // Runs the RecyclerView's layout animation on its next layout pass.
        recyclerView.scheduleLayoutAnimation();

    }

    private void initData() {
        if (getActivity() != null) {
            // Index 5 is the opening quote, and indices 6 to 10 are the five spaces.
            String tipString = "Click\"     \" to add reminder";
            SpannableString mSpannableString = new SpannableString(tipString);
            //put the pill icon inside the quotes
            Drawable addDrawable = ContextCompat.getDrawable(getActivity(),R.mipmap.ic_pill_add);
            if (addDrawable != null) {
                addDrawable.setBounds(0, 0, addDrawable.getIntrinsicWidth(), addDrawable.getIntrinsicHeight());
                ImageSpan image = new ImageSpan(addDrawable);
                // The span covers index 8 only, the middle space, so the icon sits inside the
                // quotes with two spaces on each side.
                mSpannableString.setSpan(image, 8, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Set only when the drawable loads; otherwise the view keeps its layout text.
                addReminderView.setText(mSpannableString);
            }

        }
        // Runs even without an activity, but then getReminderRecord finds no MainActivity and does
        // nothing.
        getReminderRecord();
    }

    /**
     * Loads only when hosted by MainActivity. Its getId() is compared against reminder ids, and -1
     * means none.
     */
    private void getReminderRecord() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            long reminderId = ((MainActivity)activity).getId();

            // The loading dialog is dismissed on both the success and the error path.
            LoadingDialog mDialog = new LoadingDialog(activity);
            mDialog.show();
            Disposable disposable = reminderManager.getAllReminderList()
                    .subscribeOn(Schedulers.io())
                    .map(reminderList -> {
                        // Today is computed once per load, on the io thread. For example, on a
                        // Wednesday the 15th, currentWeek is 3 and currentDay is 15.
                        int currentWeek = getCurrentWeek();
                        int currentDay = getCurrentDay();
                        List<BaseNode> baseNodes = new ArrayList<>();
                        // A null list yields an empty result, which the subscriber turns into the
                        // empty-state views.
                        if (reminderList != null) {
                            for(ReminderEntity mRemind:reminderList){
                                //add the reminder which meet the conditions.
                                MedicationRootNode medicationRootNode;
                                // REPEAT_TYPE_WEEK is weekly. Every other value is treated as
                                // monthly.
                                if (mRemind.getRepeatType() == ReminderEntity.REPEAT_TYPE_WEEK) {
                                    //weekly repetition
                                    if (mRemind.getWeekList().contains(currentWeek)) {
                                        //week
                                        List<BaseNode> medicationInfoNodes = new ArrayList<>();
                                        List<MedicineInfo> medicineInfoList = mRemind.getInfoList();
                                        // Each medicine becomes a child node in stored order. An
                                        // empty info list still produces a root node with no
                                        // children.
                                        for (MedicineInfo info : medicineInfoList) {
                                            MedicationInfoNode infoNode = new MedicationInfoNode();
                                            infoNode.setInfo(info);
                                            medicationInfoNodes.add(infoNode);
                                        }
                                        medicationRootNode = new MedicationRootNode(medicationInfoNodes, mRemind, "");
                                        baseNodes.add(medicationRootNode);
                                    }
                                } else {
                                    //monthly repetition
                                    if (mRemind.getMonthList().contains(currentDay)) {
                                        //month
                                        List<BaseNode> medicationInfoNodes = new ArrayList<>();
                                        List<MedicineInfo> medicineInfoList = mRemind.getInfoList();
                                        for (MedicineInfo info : medicineInfoList) {
                                            MedicationInfoNode infoNode = new MedicationInfoNode();
                                            infoNode.setInfo(info);
                                            medicationInfoNodes.add(infoNode);
                                        }
                                        medicationRootNode = new MedicationRootNode(medicationInfoNodes, mRemind, "");

                                        // Only this branch sets the tip flag while loading; a
                                        // matching weekly node is marked later by
                                        // showNowTip(reminderId).
                                        if(reminderId != -1 && reminderId == mRemind.getId()){
                                            medicationRootNode.setShowTip(true);
                                        }

                                        baseNodes.add(medicationRootNode);
                                    }
                                }
                            }
                        }
                        return baseNodes;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(list->{
                        // The result replaces the adapter data. A non-empty one hides the
                        // empty-state views; an empty one shows them and greys out Edit.
                        if(list.size()>0){
                            // setNewInstance replaces the adapter's whole list, so a reload never
                            // appends to old data.
                            nodeAdapter.setNewInstance(list);
                            addNewEditView.setVisibility(View.GONE);
                            addReminderView.setVisibility(View.GONE);
                            emptyBannerView.setVisibility(View.GONE);
                            editView.setTextColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));

                            // Must follow setNewInstance, because showNowTip searches the
                            // adapter's current data.
                            showNowTip(reminderId);
                        }else{
                            nodeAdapter.setNewInstance(list);
                            addNewEditView.setVisibility(View.VISIBLE);
                            addReminderView.setVisibility(View.VISIBLE);
                            emptyBannerView.setVisibility(View.VISIBLE);
                            editView.setText(R.string.edit);
                            editView.setTextColor(ContextCompat.getColor(getActivity(),R.color.shadow_gray));
                        }

                        mDialog.dismiss();
                    }, throwable -> {
                        mDialog.dismiss();
                        onError(throwable);
                    });
            // Tracked so onDestroyView can stop the load if the view goes away before it finishes.
            this.disposable.add(disposable);
        }

    }

    /**
     * Searches the adapter data on an io thread for the first root node with this id and sets its
     * tip flag. It returns that node's data index, or -1 if there is no match.
     */
    public void showNowTip(long reminderId){
        if(reminderId != -1){
            List<BaseNode> baseNodes = nodeAdapter.getData();
            Disposable disposable = Flowable.just(reminderId)
                    .subscribeOn(Schedulers.io())
                    .map(aLong -> {
                        //update show tip
                        int createdId = -1;
                        for(int i=0;i<baseNodes.size();i++){
                            BaseNode baseNode = baseNodes.get(i);
                            if (baseNode instanceof MedicationRootNode) {
                                MedicationRootNode rootNode = (MedicationRootNode) baseNode;
                                if(rootNode.getReminder().getId() == reminderId){
                                    rootNode.setShowTip(true);
                                    createdId = i;
                                    break;
                                }
                            }
                        }
                        return  createdId;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(integer -> {
                        if(getActivity() != null){
                            // Sets the host intent's "reminder_id" extra to the int -1, whether or
                            // not a node matched.
                            getActivity().getIntent().putExtra("reminder_id", -1);
                        }
                        //offset by one for the header view
                        int cPos = 1+integer;
                        // Example: a match at data index 2 scrolls to adapter position 3. With
                        // four data items, 3 is less than 4, so position 3 is refreshed. With
                        // three items, index 2 is refreshed instead.
                        if(integer != -1){
                            recyclerView.scrollToPosition(cPos);

                            //show tip, after updating adapter
                            if(cPos<nodeAdapter.getData().size()){
                                //notify the current location
                                nodeAdapter.notifyItemChanged(cPos);
                            }else{
                                //notify the last location
                                nodeAdapter.notifyItemChanged(nodeAdapter.getData().size() - 1);
                            }
                        }

                    });
        }
    }

    /**
     * Deletes from storage first, then removes the node, with its rows, from the adapter at this
     * data position. The loading dialog closes whether or not that removal throws.
     */
    private void deleteReminder(int position, ReminderEntity reminder) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            LoadingDialog dialog = new LoadingDialog(activity);
            dialog.show();
            // Thread choice for the delete itself is left to ReminderManager; only the result is
            // moved to the main thread.
            Disposable disposable = reminderManager.deleteReminder(reminder.getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rows -> {
                        try {
                            // position is the data index from the adapter callback. If the list
                            // changed meanwhile, the lookup may throw and is only logged, and a
                            // reloaded list already lacks the reminder: its node at this position
                            // is another's, so nothing is removed.
                            BaseNode node = nodeAdapter.getData().get(position);
                            List<BaseNode> medicationInfoNodes = node.getChildNode();
                            // The entity is compared by identity (==), so an equal but different
                            // object from a reloaded list does not match.
                            if (medicationInfoNodes != null && ((MedicationRootNode) node).getReminder() == reminder) {
                                nodeAdapter.remove(node);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "deleteReminder: " + e.getLocalizedMessage(), e);
                        } finally {
                            dialog.dismiss();
                        }
                        // Checked after the removal attempt, whatever its outcome, and shows the
                        // same empty state as the empty branch of getReminderRecord.
                        if(nodeAdapter.getData().size()==0){
                            addNewEditView.setVisibility(View.VISIBLE);
                            addReminderView.setVisibility(View.VISIBLE);
                            emptyBannerView.setVisibility(View.VISIBLE);
                            editView.setText(R.string.edit);
                            editView.setTextColor(ContextCompat.getColor(getActivity(),R.color.shadow_gray));
                        }
                    }, throwable -> {
                        dialog.dismiss();
                        // On failure, the node stays in the list.
                        ToastUtil.toastCenter("Deleting failed");
                    });
            this.disposable.add(disposable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The list's query and pending deletes and updates end with the view they fill.
        disposable.clear();
    }

    /**
     * The new state is written to the in-memory entity before storing, so the switch keeps its new
     * position at once. Success needs no further work because the entity already holds the value.
     */
    private void switchNotification(int position, boolean isOn) {
        BaseNode node = nodeAdapter.getData().get(position);
        if (node instanceof MedicationRootNode) {
            MedicationRootNode rootNode = (MedicationRootNode) node;
            ReminderEntity mReminder = rootNode.getReminder();
            mReminder.setActive(isOn);
            Disposable disposable = reminderManager.updateReminder(mReminder)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(rows->{

            }, throwable -> {
                // Not stored: the entity and its switch go back to the stored state.
                mReminder.setActive(!isOn);
                nodeAdapter.notifyDataSetChanged();
            });
            this.disposable.add(disposable);
        }
    }

    private void onError(Throwable e) {

    }

    /**
     * Maps Calendar's Sunday-first numbering (SUNDAY = 1 to SATURDAY = 7) to Monday = 1 through
     * Sunday = 7. Example: MONDAY (2) gives 1, SATURDAY (7) gives 6, and SUNDAY (1) gives 7.
     */
    private int getCurrentWeek() {
        final int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SUNDAY) {
            return 7;
        }
        return dayOfWeek - 1;
    }

    private int getCurrentDay() {
        // Day of month in the range 1 to 31, matched against each monthly reminder's day list.
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Non-cancelable, so only Cancel or OK closes the choice. The position and entity are captured
     * for deleteReminder.
     */
    private void showDeleteDialog(int position, ReminderEntity reminder) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mDialogSetting = new ConfirmDialog(activity);
            mDialogSetting.setTitle("");
            mDialogSetting.setCanceledOnTouchOutside(false);
            mDialogSetting.setCancelable(false);
            mDialogSetting.setNegative(R.string.cancel);
            mDialogSetting.setPositive(R.string.button_ok);
            mDialogSetting.setMessage(R.string.remove_reminder);
            mDialogSetting.setOnBtnClickListener(new ConfirmDialog.OnBtnClickListener() {
                @Override
                public void onNegativeBtnClick(ConfirmDialog dialog) {
                    mDialogSetting.dismiss();
                }

                @Override
                public void onPositiveBtnClick(ConfirmDialog dialog) {
                    deleteReminder(position, reminder);
                }
            });
            if (!mDialogSetting.isShowing()) {
                mDialogSetting.show();
            }
        }
    }

    private void showNowTip(View view){
        // Created once and reused for every tip, with gravity TOP relative to the anchor view.
        if(popupNow == null){
            popupNow = new PopupNow(getActivity());
            popupNow.setPopupGravity(Gravity.TOP);
        }

        popupNow.showPopupWindow(view);
        // Closes the popup after 3000 ms if it is still showing; if the user already closed it,
        // nothing happens.
        view.postDelayed(() -> {
            if (popupNow.isShowing()) {
                popupNow.dismiss();
            }
        }, 3000);
    }
}
