/*
 * Lays out LoopView columns in one horizontal row; subclasses create the columns and pass each to
 * settlePickerView, which applies shared settings in bindParams and then adds the column with a
 * weighted width and a fixed height. The orientation is locked to horizontal.
 */
package com.landarix.base.view.looper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.landarix.base.util.ScreenUtil;
import com.landarix.base.view.looper.loopview.LoopView;

public class PickerViewGroup extends LinearLayout {
     protected boolean curved;
     protected boolean autoFitSize;
     protected int textColor;
     protected int textSize;
     protected int itemHeight;
     protected int preferredMaxOffsetItemCount;

    public PickerViewGroup(Context context) {
        this(context, null);
    }

    public PickerViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PickerViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ContextCompat.getColor(context,android.R.color.transparent));;
    }

    protected void settlePickerView(LoopView pickerView) {
        settlePickerView(pickerView, false);
    }

    protected void settlePickerView(LoopView pickerView, boolean center) {
        // A null column is skipped and never added.
        if (pickerView == null)
            return;
        bindParams(pickerView);

        addPickerView(pickerView, center);
    }

    @Override
    public final void setOrientation(int orientation) {
        // Any orientation other than HORIZONTAL throws, keeping the row that the column weights
        // depend on.
        if (orientation != HORIZONTAL) {
            throw new RuntimeException("DatePickerView's orientation must be HORIZONTAL");
        } else {
            super.setOrientation(orientation);
        }
    }

    protected void bindParams(LoopView pickerView) {
        // Runs before the column is added and overrides any loop setting the subclass made
        // earlier.
        pickerView.setItemsVisibleCount(2);
        pickerView.setLoopEnable(true);
    }

    protected void addPickerView(LoopView pickerView, boolean center) {
        setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));

        // Zero width lets the weights split the row: center columns get weight 1, others 2, so one
        // center column between two others takes a fifth of the width. The WRAP_CONTENT height is
        // then replaced by 200 dp converted through ScreenUtil.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, center ? 1f : 2f);
        lp.height = ScreenUtil.dp2px(200);
        addView(pickerView, lp);
    }
}
