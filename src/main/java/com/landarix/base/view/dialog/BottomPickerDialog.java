/*
 * Bottom dialog with a single number picker. It holds the chosen count and hands it, with the
 * enterpriseId given to the constructor, to a listener when the tick is pressed.
 */
package com.landarix.base.view.dialog;

import android.content.Context;

import com.landarix.base.R;
import com.landarix.base.view.looper.SingleNumPickerView;

public class BottomPickerDialog extends BottomDialog {
    private SingleNumPickerView pickerView;
    /**
     * Current count: starts at initialNum, follows every picker change and is reported on tick.
     */
    private int pillNum = 1;

    public BottomPickerDialog(Context context, int enterpriseId, int initialNum) {
        super(context);
        pillNum = initialNum;
        setContentView(R.layout.dialog_botton_single_picker);
        pickerView = findViewById(R.id.pickerView);
        findViewById(R.id.closeView).setOnClickListener(v -> dismiss());
        // With no listener set, the tick only dismisses.
        findViewById(R.id.tickView).setOnClickListener(v -> {
            if (mOnSelectedListener != null) {
                mOnSelectedListener.onSelected(enterpriseId, pillNum);
            }
            dismiss();
        });
        // The picker receives initialNum minus one; for example, an initial count of 3 passes 2.
        pickerView.setUnitsData(pillNum - 1);
        pickerView.setOnSelectedDateChangedListener(text -> {
            try {
                pillNum = Integer.parseInt(text);
            } catch (Exception e) {
                pillNum = 1;
            }
        });
    }


    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    private OnSelectedListener mOnSelectedListener;

    public interface OnSelectedListener {
        void onSelected(int enterpriseId, int pillNum);
    }


}
