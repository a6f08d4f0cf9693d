/*
 * Binds editable medicine rows, each showing a dose count with its pill unit, a name, a rounded
 * thumbnail and a delete button that appears only in delete mode. setDelete flips that mode and
 * rebinds every row. The name field copies typed text into its bound MedicineInfo, but only while
 * focused. It uses a watcher kept in the field's tag so each rebinding can detach the old one. A
 * delete click removes the item's image file from disk when a path is set, then drops the item
 * from the list.
 */
package com.landarix.daviky.ui.date.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landarix.base.util.ScreenUtil;
import com.landarix.daviky.R;
import com.landarix.daviky.database.record.model.MedicineInfo;

import java.io.File;

public class MedicationAdapter extends BaseQuickAdapter<MedicineInfo, BaseViewHolder> implements OnItemChildClickListener {

    /**
     * Delete mode flag; while false every row hides its delete button.
     */
    private boolean delete = false;

    private final String pill = " pill";

    private final String pills = " pills";

    public MedicationAdapter(){
        super(R.layout.item_add_medication);
        addChildClickViewIds(R.id.imagePathView, R.id.pillView, R.id.deleteView, R.id.medicationNameView, R.id.nameView);
    }

    @Override
    protected void convert(BaseViewHolder holder, MedicineInfo medicineInfo) {
        // Counts of 1 or less take the singular: 1 gives "1 pill", 0 gives "0 pill", 3 gives "3
        // pills".
        String unit = medicineInfo.getNum() <= 1 ? pill : pills;
        holder.setText(R.id.pillView, medicineInfo.getNum()+ unit);
        holder.setText(R.id.medicationNameView, medicineInfo.getName());

        ImageView imagePathView = holder.getView(R.id.imagePathView);
        load(getContext(), medicineInfo.getImagePath(), imagePathView);

        holder.setGone(R.id.deleteView, !delete);
        addTextWatch(holder, medicineInfo);
    }

    private void addTextWatch(BaseViewHolder holder, MedicineInfo medicineInfo){
        final EditText editView = holder.getView(R.id.nameView);
        // The watcher of the row's earlier binding is taken off and the text set before the new
        // one is attached, so binding writes into neither item.
        editView.removeTextChangedListener((TextWatcher) editView.getTag());
        editView.setText(medicineInfo.getName());
        final TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text set programmatically while the field is unfocused is not copied into the
                // item.
                if (editView.hasFocus()) {
                    medicineInfo.setName(editView.getText().toString());
                }
            }
        };

        // The next binding of this view reads the tag to remove this watcher.
        editView.setTag(watcher);
        // A field that already has focus when rebound gets no focus change event, so the watcher
        // is attached here directly.
        if (editView.hasFocus()) {
            editView.addTextChangedListener(watcher);
        }
        // Only track edits while the field has focus, so recycled views don't overwrite other items
        editView.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus) {
                editView.addTextChangedListener(watcher);
            } else {
                editView.removeTextChangedListener(watcher);
            }
        });
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        if (view.getId() == R.id.deleteView) {
            MedicineInfo info = getData().get(position);
            if (info != null) {
                String imagePath = info.getImagePath();
                if (imagePath != null && !imagePath.isEmpty()) {
                    deleteImageFile(imagePath);
                }
                getData().remove(position);
                // notifyItemRemoved updates just this row and shifts the ones after it instead of
                // rebinding the whole list.
                notifyItemRemoved(position);
            }
        }
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete() {
        this.delete = !delete;
        // Every row is rebound so each delete button's visibility follows the new flag.
        notifyDataSetChanged();
    }

    private void deleteImageFile(String path){
        File file = new File(path);
        // A missing file is skipped, and exceptions from the delete are printed, not rethrown, so
        // the item still leaves the list.
        if (file.exists()) {
            try {
                file.delete();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    public static void load(Context context, String url, ImageView view) {
        if (url != null && !url.isEmpty()) {
            // Images are center cropped, then given 8 dp rounded corners, with the default add
            // icon shown while loading and on error.
            Glide.with(context).load(url).apply(new RequestOptions()
                    .placeholder(R.mipmap.ic_default_add)
                    .error(R.mipmap.ic_default_add)
                    .transforms(new CenterCrop(), new RoundedCorners(ScreenUtil.dp2px(8f)))
            ).into(view);
        } else {
            // A null or empty path shows the default add icon without going through Glide.
            view.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.ic_default_add));
        }
    }

}
