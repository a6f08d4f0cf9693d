/*
 * Shows and hides the soft keyboard, and in instance form tracks the window's visible height to
 * notice the keyboard opening and closing. showKeyboard records the current visible height and
 * registers a global layout listener; each later layout compares the new height with the stored
 * one, reports onShow or onHide when the change exceeds 200 pixels, and then stores the new
 * height. The open flag is static, so all instances and isShowing share it. The static helpers
 * neither read nor change that flag.
 */
package com.landarix.base.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.landarix.base.LibraryKit;

public class KeyboardManager {

    public interface KeyboardListener {
        void onShow();
        void onHide();
    }

    /**
     * 事件的误差范围
     */
    private static final int EVENT_OFFSET = 200;

    private Activity mActivity;

    private View mDecorView;

    private InputMethodManager mInputManager;

    private KeyboardListener mKeyboardListener;

    /**
     * 启动时windows的高度
     */
    private int mStartHeight;
    /**
     * 结束时windows的高度
     */
    private int mEndHeight;
    /**
     * 键盘的高度
     */
    private int mKeyboardHeight;

    /**
     * 键盘是否处于开启状态
     */
    private static boolean mIsKeyboardOpen = false;

    public KeyboardManager(Activity activity) {
        // The flag is static, so building a new manager also clears the state an earlier manager
        // set.
        mIsKeyboardOpen = false;
        mActivity = activity;
        mDecorView = activity.getWindow().getDecorView();
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    public void showKeyboard(EditText editText) {
        // Returning here while the flag is set stops repeated calls from registering the listener
        // twice.
        if (mIsKeyboardOpen) return;

        // With a null editText, only the measuring and listener registration below take place.
        if (editText != null) {
            editText.requestFocus();
            mInputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }

        mDecorView.getViewTreeObserver().addOnGlobalLayoutListener(mHeightListener);

        Rect rect = new Rect();
        mDecorView.getWindowVisibleDisplayFrame(rect);
        mDecorView.getWindowVisibleDisplayFrame(rect);
        // Measured in this same call, so it is the height at the time of the request; later
        // layouts compare against it.
        mStartHeight = rect.height();
        // Set even when no editText was given.
        mIsKeyboardOpen = true;

    }

    /**
     * dy is positive when the visible area shrank (keyboard shown) and negative when it grew. For
     * example, start 1800 and layout at 1000 gives dy 800, so onShow fires, the height becomes 800
     * and start becomes 1000; a later layout at 1800 gives dy -800, so onHide fires, the listener
     * is removed and the flag is cleared.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            Rect rect = new Rect();
            mDecorView.getWindowVisibleDisplayFrame(rect);
            mEndHeight = rect.height();
            int dy = mStartHeight - mEndHeight;

            if (dy < -EVENT_OFFSET) {
                // Removed only on hide, so layouts are ignored until showKeyboard registers the
                // listener again.
                mDecorView.getViewTreeObserver().removeOnGlobalLayoutListener(mHeightListener);
                //打开键盘到关闭

                //一次点击多次触发，加保护
                if (mKeyboardListener != null && mIsKeyboardOpen) {
                    mKeyboardListener.onHide();
                }
                mKeyboardHeight = Math.abs(dy);
                mStartHeight = mEndHeight;
                mIsKeyboardOpen = false;
            } else if (dy > EVENT_OFFSET) {
                //关闭键盘改为打开键盘的状态
                if (mKeyboardListener != null) {
                    // This branch can fire on each further shrink past 200 while the listener
                    // stays registered; the flag was already set by showKeyboard.
                    mKeyboardListener.onShow();
                }
                mKeyboardHeight = Math.abs(dy);
                mStartHeight = mEndHeight;
            }
        }
    };


    /**
     * Uses LibraryKit's context, so init must have run; the shared open flag is left unchanged.
     */
    public static void hideKeyboard(EditText editText) {
        //得到InputMethodManager的实例
        InputMethodManager imm = (InputMethodManager) LibraryKit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard with SHOW_IMPLICIT and tracks no state.
     */
    public static void showKeyboardStatic(EditText editText) {
        InputMethodManager imm = (InputMethodManager) LibraryKit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public boolean isKeyboardOpen() {
        return mIsKeyboardOpen;
    }

    /**
     * Zero until a change larger than 200 pixels has been seen, then the size of the most recent
     * change.
     */
    public int getKeyboardHeight() {
        return mKeyboardHeight;
    }


    /**
     * Does nothing when the activity has no focused view, since there is no window token to hide
     * from.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Reads the static flag, so it reflects whichever manager last changed it.
     */
    public static boolean isShowing() {
        return mIsKeyboardOpen;
    }
}
