package com.landarix.base.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.landarix.base.LibraryKit;

/**
 * dp2px reads the density from LibraryKit's context, which must already be initialized.
 */
public class ScreenUtil {

    public static int dp2px(int dp) {
        return dp2px((float) dp);
    }

    public static int dp2px(float dp) {
        float density = LibraryKit.getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Height in pixels of the area the activity's window can use.
     */
    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
