package com.landarix.base.util;

import android.view.Gravity;
import android.widget.Toast;

import com.landarix.base.LibraryKit;

/**
 * Short toasts in the middle of the screen, shown with LibraryKit's context. Call on the main
 * thread.
 */
public class ToastUtil {

    public static void toastCenter(String text) {
        Toast toast = Toast.makeText(LibraryKit.getContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void toastCenter(int textRes) {
        toastCenter(LibraryKit.getContext().getString(textRes));
    }
}
