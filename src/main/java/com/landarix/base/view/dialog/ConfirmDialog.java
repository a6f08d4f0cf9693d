/*
 * The constructor drops the window title, inflates dialog_confirm, finds the four views and wires
 * the buttons, so every setter below can be called as soon as the dialog is built. The setters
 * only change text and visibility. The listener is read at click time, so it can be set or
 * replaced at any point before a click.
 */
package com.landarix.base.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.landarix.base.R;

/**
 * Title, message and two buttons. Each button reports to the listener and then closes the
 * dialog.
 */
public class ConfirmDialog extends BasicDialog {
    private TextView mTvTitle, mTvMessage;
    private Button mBtnNegative, mBtnPositive;
    private OnBtnClickListener mOnBtnClickListener;

    public ConfirmDialog(Context context) {
        super(context);
        // Feature requests must come before setContentView; the window refuses them once content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        // initView must run first, because initEvent calls setOnClickListener on the buttons it
        // finds.
        initView();
        initEvent();
    }

    private void initView() {
        mTvTitle = findViewById(R.id.tv_title);
        mTvMessage = findViewById(R.id.tv_message);
        mBtnNegative = findViewById(R.id.btn_negative);
        mBtnPositive = findViewById(R.id.btn_positive);
    }

    private void initEvent() {
        mBtnNegative.setOnClickListener(v -> {
            // With no listener set, a click only closes the dialog.
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onNegativeBtnClick(this);
            }
            // Dismissing comes after the callback, so the listener receives the dialog while it is
            // still showing.
            dismiss();
        });
        mBtnPositive.setOnClickListener(v -> {
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onPositiveBtnClick(this);
            }
            dismiss();
        });
    }

    /**
     * Writes into the layout's title view; an empty title hides it.
     */
    public void setTitle(String title) {
        mTvTitle.setText(title);
        // Null and "" both give GONE, so no blank row is left; any other text shows the view
        // again.
        mTvTitle.setVisibility(title == null || title.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleRes) {
        // Resolving the resource and reusing the String overload keeps the title in the layout's
        // view, with the same hiding rule.
        setTitle(getContext().getString(titleRes));
    }

    public void setMessage(int messageRes) {
        mTvMessage.setText(messageRes);
    }

    public void setNegative(int textRes) {
        mBtnNegative.setText(textRes);
    }

    public void setPositive(int textRes) {
        mBtnPositive.setText(textRes);
    }

    public void setOnBtnClickListener(OnBtnClickListener listener) {
        mOnBtnClickListener = listener;
    }

    public interface OnBtnClickListener {
        void onNegativeBtnClick(ConfirmDialog dialog);

        void onPositiveBtnClick(ConfirmDialog dialog);
    }
}
