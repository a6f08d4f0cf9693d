/*
 * Binds the medicine rows under each reminder: pill count, name and a rounded thumbnail. Tapping
 * the thumbnail opens a full image dialog, and tapping the row opens the reminder screen. The row
 * finds its parent root node through the adapter, both to dim itself when the parent is beyond and
 * to get the reminder id for navigation.
 */
package com.landarix.daviky.ui.main.fragments.adapter.node.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landarix.base.util.ScreenUtil;
import com.landarix.base.view.dialog.ImageDialog;
import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.MedicineInfo;
import com.landarix.daviky.database.record.model.ReminderEntity;
import com.landarix.daviky.model.node.MedicationInfoNode;
import com.landarix.daviky.model.node.MedicationRootNode;
import com.landarix.daviky.ui.date.reminder.ReminderActivity;

public class MedicationInfoProvider extends BaseNodeProvider{

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        if(data instanceof MedicationInfoNode){
            MedicationInfoNode node = (MedicationInfoNode) data;
            MedicineInfo info = node.getInfo();

            String pillStr = " pills";
            // A count of 0 or 1 uses the singular. For example, 1 gives "1 pill" and 0 gives "0
            // pill", while 3 gives "3 pills".
            if(info.getNum() <= 1){
                pillStr = " pill";
            }
            helper.setText(R.id.pillView, info.getNum() + pillStr);
            helper.setTextColor(R.id.pillView, Color.parseColor("#abaeb3"));

            helper.setText(R.id.medicationNameView, info.getName());
            ImageView pathView = helper.getView(R.id.imagePathView);
            load(getContext(),info.getImagePath(),pathView);
            // The dialog opens only when the medicine has a non-empty image path (see
            // showImageDialog).
            pathView.setOnClickListener(v -> {
                showImageDialog(info.getImagePath());
            });

            if (getAdapter() != null) {
                // A negative position or a parent that is not a root node leaves the row's alpha
                // unchanged.
                int position = getAdapter().findParentNode(data);
                if (position >= 0) {
                    BaseNode baseNode = getAdapter().getData().get(position);
                    if(baseNode instanceof MedicationRootNode){
                        boolean isBeyond = ((MedicationRootNode) baseNode).isBeyond();
                        // Uses the same 0.4 dim as the parent alarm row, so the whole group fades
                        // together.
                        helper.getView(R.id.medicationInfoView).setAlpha(isBeyond ? 0.4f : 1.0f);
                    }
                }
            }

            helper.itemView.setOnClickListener(v -> {
                goToReminder(data);
            });
        }
    }

    /**
     * Finds the parent reminder and opens ReminderActivity with its id under "bundle_reminder_id".
     * The id is the only data passed.
     */
    private void goToReminder(BaseNode data) {
        if (getAdapter() != null) {
            int rootNodePosition = getAdapter().findParentNode(data);
            BaseNode baseNode = getAdapter().getData().get(rootNodePosition);
            if(baseNode instanceof MedicationRootNode){
                MedicationRootNode node = (MedicationRootNode) baseNode;
                ReminderEntity reminder = node.getReminder();
                Intent intent = new Intent(getContext(),ReminderActivity.class);
                intent.putExtra("bundle_reminder_id",reminder.getId());
                getContext().startActivity(intent);
            }
        }
    }

    private void showImageDialog(String imagePath) {
        if(imagePath == null || imagePath.isEmpty()){
            return;
        }
        ImageDialog dialog = new ImageDialog(getContext());
        dialog.setImage(imagePath);
        dialog.show();
    }

    /**
     * A null or empty path loads the default medicine icon. The same icon also serves as
     * placeholder and error image. The image is center-cropped first and then rounded with 8 dp
     * corners, so the corners follow the cropped bounds.
     */
    public static void load(Context context, String path, ImageView imageView){
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.mipmap.ic_default_medicine)
                .error(R.mipmap.ic_default_medicine);
        Glide.with(context).load(path == null || path.isEmpty()?R.mipmap.ic_default_medicine:path).apply(requestOptions)
                .transforms(new CenterCrop(), new RoundedCorners(ScreenUtil.dp2px(8f)))
                .into(imageView);
    }

    @Override
    public int getItemViewType() {
        // Must stay 1 to match getItemType for MedicationInfoNode.
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_medication_info;
    }
}
