/*
 * Binds alarm time rows to either an expanded picker or a collapsed text summary; each row holds a
 * time string of the form hour:minute:unit. convert dims the delete control when the item
 * disallows deletion, then calls expandOrShrink. That method sizes the picker, loads the parsed
 * time into it and toggles which of the two views shows. It also attaches a listener that writes
 * picker changes back into the item at the row's current position.
 */
package com.landarix.daviky.ui.date.adapter;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.landarix.base.util.ScreenUtil;
import com.landarix.base.view.looper.NumberPickerView;
import com.landarix.daviky.R;
import com.landarix.daviky.model.AlarmTimBean;

public class LoopTimeAdapter extends BaseQuickAdapter<AlarmTimBean, BaseViewHolder> {

    public LoopTimeAdapter(){
        super(R.layout.item_time_loop);
        addChildClickViewIds(R.id.deleteView, R.id.shrinkView);
    }

    @Override
    protected void convert(BaseViewHolder helper, AlarmTimBean item) {
        TextView deleteView = helper.getView(R.id.deleteView);
        // Full opacity when deletion is allowed and 0.3 otherwise; the control stays visible
        // either way.
        deleteView.setAlpha(item.isDeleteEnable() ? 1.0f : 0.3f);
        expandOrShrink(helper, item.isExpand(), item.getTime());
    }

    private void expandOrShrink(BaseViewHolder helper, boolean isExpand, String time){
        NumberPickerView timePicker = helper.getView(R.id.timePicker);
        animCalenderView(timePicker, isExpand);
        calculateDigitsNum(timePicker, time);
        setShrinkTime(helper, isExpand, time);
        // 滚动选择事件
        timePicker.setOnSelectedDateChangedListener(value -> {
            // The position is read when the picker changes, not captured at bind time, so a
            // recycled row writes into the item it currently shows.
            int position = helper.getAdapterPosition();
            AlarmTimBean loopTimeBean = getData().get(position);
            if (loopTimeBean != null){
                loopTimeBean.setTime(value);
            }

        });
    }

    private void setShrinkTime(BaseViewHolder helper, boolean isExpand, String time){
        // Expanded rows hide the summary and show the picker; collapsed rows do the reverse.
        helper.setGone(R.id.shrinkView, isExpand);
        helper.setGone(R.id.timePicker, !isExpand);
        String[] finalTime = time.split(":");
        // A string without exactly three parts leaves the summary text as the row's previous
        // binding set it.
        if (finalTime.length == 3){
            String hours = finalTime[0];
            String minute = finalTime[1];
            // Single-digit parts are zero padded, so 7:5:1 shows as 07:05 with PM; only a unit of
            // 0 gives AM.
            if (hours.length() == 1) {
                hours = "0" + hours;
            }
            if (minute.length() == 1) {
                minute = "0" + minute;
            }
            String timeValue = hours + ":" + minute;
            helper.setText(R.id.shrinkTimeView,timeValue);
            helper.setText(R.id.unitTextView, finalTime[2].equals("0") ? "AM" : "PM");
        }
    }

    private void animCalenderView(View view, boolean isUp){
        int height = ScreenUtil.dp2px(isUp ? 160f : 50f);
        ValueAnimator animator = ValueAnimator.ofInt(height);
        // With zero duration the update listener jumps straight to the final height: 160 dp for an
        // expanded row, 50 dp otherwise.
        animator.setDuration(0);
        animator.setInterpolator(new OvershootInterpolator());
        animator.addUpdateListener(valueAnimator -> {
            int currentHeight = (int)valueAnimator.getAnimatedValue();
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = currentHeight;
            view.setLayoutParams(layoutParams);
        });
        animator.start();
    }

    private void calculateDigitsNum(NumberPickerView timePicker, String time){
        String[] finalTime = time.split(":");
        if (finalTime.length == 3) {
            // Each of the three parts must be a plain integer, or parseInt throws; any other part
            // count skips the picker update.
            int hours = Integer.parseInt(finalTime[0]);
            int minute = Integer.parseInt(finalTime[1]);
            int unitType = Integer.parseInt(finalTime[2]);
            setLongPickerData(timePicker, hours, minute, unitType);
        }
    }

    public void setLongPickerData(NumberPickerView timePicker, int hours, int minute, int unitType){
        if (timePicker != null) {
            timePicker.setTensData(hours);
            timePicker.setUnitsData(minute);
            timePicker.setUnitData(unitType);
        }
    }

}
