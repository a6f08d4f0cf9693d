/*
 * Base dialog that clears the window background so the content layout supplies its own shape.
 */
package com.landarix.base.view.dialog;

import android.app.Dialog;
import android.content.Context;

public class BasicDialog extends Dialog {

    public BasicDialog(Context context) {
        super(context);
        //窗口背景透明
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }
}
