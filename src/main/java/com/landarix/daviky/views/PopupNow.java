package com.landarix.daviky.views;

import android.content.Context;
import android.graphics.Color;

import com.landarix.daviky.R;

import razerdp.basepopup.BasePopupWindow;

/**
 * The short tip shown over a reminder's time when the screen is opened from its notification.
 */
public class PopupNow extends BasePopupWindow {

    public PopupNow(Context context) {
        super(context);
        setContentView(R.layout.popup_now);
        // A tip, so the screen behind it is not dimmed.
        setBackgroundColor(Color.TRANSPARENT);
    }
}
