package com.landarix.base.view.dialog;

import android.content.Context;
import android.view.Window;

import com.landarix.base.R;

/**
 * A spinner over the screen. Back closes it; a touch outside does not.
 */
public class LoadingDialog extends BasicDialog {

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
