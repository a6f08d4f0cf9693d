/*
 * Binds the alarm row for each reminder root node: the formatted time, an on/off switch, a delete
 * button shown only in edit mode, and dimmed styling for nodes flagged beyond. Switch changes and
 * delete taps go back to the fragment through OnTopBarClickListener. A one-time tip anchored to
 * the time view is requested when the node asks for it. Binding relies on the hosting adapter
 * being a MedicationNodeAdapter, since that is where the edit flag is read.
 */
package com.landarix.daviky.ui.main.fragments.adapter.node.provider;

import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landarix.base.view.button.SwitchButton;
import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.model.node.MedicationRootNode;
import com.landarix.daviky.ui.main.fragments.adapter.node.MedicationNodeAdapter;

public class MedicationAlarmProvider extends BaseNodeProvider{

    private MedicationNodeAdapter.OnTopBarClickListener listener;

    public MedicationAlarmProvider(MedicationNodeAdapter.OnTopBarClickListener listener){
        // Registers both views for child clicks, but onChildClick acts only on deleteView. Switch
        // changes are handled by the checked listener set in convert.
        addChildClickViewIds(R.id.deleteView,R.id.switchView);
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        // With any other adapter type, convert binds nothing and the row keeps whatever state its
        // recycled view had.
        BaseNodeAdapter nodeAdapter = getAdapter();
        if(nodeAdapter instanceof MedicationNodeAdapter){
            boolean isEdit = ((MedicationNodeAdapter) nodeAdapter).isEdit();

            // The delete button is visible only while the adapter is in edit mode.
            helper.setGone(R.id.deleteView,!isEdit);
            if(data instanceof MedicationRootNode){
                MedicationRootNode node = (MedicationRootNode) data;
                ReminderEntity reminder = node.getReminder();

                helper.setText(R.id.timeView, formatTimeStr(reminder.getTime()));

                SwitchButton switchButton = helper.getView(R.id.switchView);
                // Detaches the listener left over from a previous binding of this recycled view
                // before the new reminder's listener is attached.
                switchButton.setOnCheckedChangeListener(null);
                // The listener fires only when the new state differs from the reminder's stored
                // state. Because the setChecked below always sets the stored value, that call
                // never reports an edit.
                switchButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (listener != null && reminder.isActive() != isChecked) {
                        listener.onEdit(helper.getAdapterPosition() - 1, isChecked);
                    }
                });

                // Calls setChecked only when the switch is out of sync, which avoids redundant
                // checked-change events.
                if(switchButton.isChecked() != reminder.isActive()){
                    switchButton.setChecked(reminder.isActive());
                }

                if(node.isShowTip() && listener != null){
                    View timeView = helper.getView(R.id.timeView);
                    // Posting delays the tip until the time view has been laid out, so the tip has
                    // a real anchor. The flag is cleared when the runnable runs, so the tip is
                    // requested once.
                    timeView.post(()->{
                        node.setShowTip(false);
                        listener.showTip(helper.getAdapterPosition() - 1, timeView);
                    });
                }

                // Beyond nodes use 0.4 alpha, a gray time and the normal alarm icon. Other nodes
                // use full alpha, the primary color and the selected icon.
                switchButton.setAlpha(node.isBeyond() ? 0.4f : 1f);
                helper.setTextColor(R.id.timeView, ContextCompat.getColor(getContext(),node.isBeyond() ? R.color.shadow_gray : R.color.colorPrimary));
                helper.setImageDrawable(R.id.alarmView, ContextCompat.getDrawable(getContext(), node.isBeyond() ? R.mipmap.ic_alarm_clock_normal : R.mipmap.ic_alarm_clock_selected));

            }
        }
    }

    /**
     * Expects "hour:minute:flag". A flag of 0 means am and anything else means pm, and single
     * digits are zero-padded. For example, "7:5:1" gives "07:05  pm". Null or any other part count
     * gives an empty string, and a non-numeric part throws NumberFormatException.
     */
    private String formatTimeStr(String timeStr) {
        String str = "";
        if(timeStr != null){
            String[] parts = timeStr.split(":");
            if(parts.length == 3){
                int hour = Integer.parseInt(parts[0]);
                int minute = Integer.parseInt(parts[1]);
                int amOrPm = Integer.parseInt(parts[2]);

                String amPm = "am";
                if(amOrPm != 0){
                    amPm = "pm";
                }
                String hourText = hour > 9 ? String.valueOf(hour) : "0" + hour;
                String minuteText = minute > 9 ? String.valueOf(minute) : "0" + minute;
                str = hourText + ":" + minuteText + "  " + amPm;
            }
        }
        return str;
    }

    @Override
    public void onChildClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Only the delete button is handled here, and only when a listener exists and the node is
        // a root node.
        if(view.getId() == R.id.deleteView){
            if(listener != null){
                if(data instanceof MedicationRootNode){
                    MedicationRootNode node = (MedicationRootNode) data;
                    // Unlike the switch and tip callbacks, this passes the position supplied by
                    // the library without subtracting one.
                    listener.onDelete(position,node.getReminder());
                    Log.e("id",node.getReminder().getId() + "    position: " + position + "      hell:"+(helper.getAdapterPosition() - 1));
                }
            }
        }
    }

    @Override
    public int getItemViewType() {
        // Must stay 0 to match getItemType for MedicationRootNode.
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_medication_clock;
    }
}
