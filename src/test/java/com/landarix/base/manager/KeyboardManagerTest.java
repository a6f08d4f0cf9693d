/*
 * Drives KeyboardManager's visible-height tracking by resizing Robolectric's default display and
 * dispatching a global-layout pass on the decor view after each size. It then checks which show
 * and hide callbacks fired, in order, and the keyboard height the manager reports.
 */
package com.landarix.base.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardManagerTest {

    @Test
    public void reportsShowAndHideFromVisibleHeightChangesOver200px() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        View decor = activity.getWindow().getDecorView();
        List<String> got = new ArrayList<>();
        KeyboardManager manager = new KeyboardManager(activity);
        manager.setKeyboardListener(new KeyboardManager.KeyboardListener() {
            @Override
            public void onShow() {
                got.add("show");
            }

            @Override
            public void onHide() {
                got.add("hide");
            }
        });
        // Robolectric's visible frame is the display's; a keyboard shrinks it.
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setHeight(1800);
        manager.showKeyboard(null);
        // Starting from 1800, the drop to 1650 (150 px) must report nothing, 1000 (an 800 px drop)
        // a show, 1150 nothing new, and the return to 1800 a hide. The keyboard height asserted
        // below is that 800 px drop.
        for (int height : new int[]{1650, 1000, 1150, 1800}) {
            display.setHeight(height);
            decor.getViewTreeObserver().dispatchOnGlobalLayout();
        }
        assertEquals(List.of("show", "hide"), got);
        assertEquals(800, manager.getKeyboardHeight());
    }
}
