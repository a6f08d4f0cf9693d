/*
 * Shows reminders as a tree list. Each root node is a full-span alarm row, its info children are
 * medicine rows and a footer node closes the group. getItemType maps each node class to view type
 * 0, 1 or 2, matching the getItemViewType of the matching provider. The edit flag is shared state
 * that the alarm provider reads while binding. Taps on an alarm row reach the fragment through
 * OnTopBarClickListener.
 */
package com.landarix.daviky.ui.main.fragments.adapter.node;

import android.view.View;

import com.chad.library.adapter.base.BaseNodeAdapter;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.model.node.MedicationFooterNode;
import com.landarix.daviky.model.node.MedicationInfoNode;
import com.landarix.daviky.model.node.MedicationRootNode;
import com.landarix.daviky.ui.main.fragments.adapter.node.provider.MedicationAlarmProvider;
import com.landarix.daviky.ui.main.fragments.adapter.node.provider.MedicationFooterProvider;
import com.landarix.daviky.ui.main.fragments.adapter.node.provider.MedicationInfoProvider;

import java.util.List;

public class MedicationNodeAdapter extends BaseNodeAdapter {

    /**
     * Read only in MedicationAlarmProvider.convert, so a change shows only on rows that are bound
     * again afterwards.
     */
    private boolean isEdit = false;

    public MedicationNodeAdapter(OnTopBarClickListener listener){
        addFullSpanNodeProvider(new MedicationAlarmProvider(listener));
        addNodeProvider(new MedicationInfoProvider());
        addFooterNodeProvider(new MedicationFooterProvider());
    }

    /**
     * Returns -1 for any other node class, and no registered provider has that type.
     */
    @Override
    protected int getItemType(List<? extends BaseNode> list, int position) {
        BaseNode data = list.get(position);
        if(data instanceof MedicationRootNode){
            return 0;
        }else if (data instanceof  MedicationInfoNode){
            return 1;
        }else if (data instanceof  MedicationFooterNode){
            return 2;
        }
        return -1;
    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Only stores the flag and does not refresh any rows, so the caller has to notify the adapter
     * for delete buttons to appear or hide.
     */
    public void setEdit(boolean edit) {
        this.isEdit = edit;
    }

    /**
     * The positions passed from the alarm row's switch and tip callbacks are the holder's adapter
     * position minus one.
     */
    public interface OnTopBarClickListener{
        void onEdit(int position, boolean turnOn);
        void onDelete(int position, ReminderEntity reminderEntity);
        void showTip(int position, View turnOn);
    }

}
