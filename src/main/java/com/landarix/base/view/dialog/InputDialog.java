/*
 * Dialog with one text field and cancel and confirm buttons for entering a single line of text.
 * Confirm passes the current text to the InputListener but does not dismiss, so the caller closes
 * the dialog; cancel only dismisses. show focuses the field, moves the cursor to the end and opens
 * the keyboard, so text set through setContent is ready to edit.
 */
package com.landarix.base.view.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landarix.base.R;
import com.landarix.base.manager.KeyboardManager;

public class InputDialog extends BasicDialog {
    private EditText mEtInput;
    private Button mBtnCancel, mBtnConfirm;
    private InputListener mInputListener;

    public InputDialog(Activity context) {
        super(context);
        Window window = getWindow();
        if (window != null) {
            // The soft-input mode is set on the window before the content is inflated, asking for
            // the keyboard to be shown while the dialog has focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        setContentView(R.layout.dialog_input);
        initView();
        initEvent();
    }

    private void initView() {
        mEtInput = findViewById(R.id.cet_input);
        mBtnCancel = findViewById(R.id.btn_cancel);
        mBtnConfirm = findViewById(R.id.btn_confirm);
    }

    private void initEvent() {
        mEtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnCancel.setOnClickListener(v -> {
            dismiss();
        });
        mBtnConfirm.setOnClickListener(v -> {
            if (null != mInputListener) {
                mInputListener.onConfirm(mEtInput.getText().toString());
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Focus is requested after super.show, once the field is attached to the shown window; the
        // cursor then goes after any preset text.
        mEtInput.requestFocus();
        mEtInput.setSelection(mEtInput.length());
        KeyboardManager.showKeyboardStatic(mEtInput);
    }

    @Override
    public void setTitle(int titleRes) {
        ((TextView) findViewById(R.id.tv_title)).setText(titleRes);
    }

    public void setHint(int hintRes) {
        mEtInput.setHint(hintRes);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing input filter with a single length limit.
        mEtInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setContent(String content) {
        mEtInput.setText(content);
    }

    public void setInputListener(InputListener inputListener) {
        mInputListener = inputListener;
    }

    public interface InputListener {
        public void onConfirm(String text);
    }
}
