/*
 * Checks that FocusAwareDrawerLayout keeps focus inside an open drawer and hands it back to the
 * content once the drawer closes. A content button fills the layout and a 100-pixel button is
 * added as the start drawer. With the drawer open, the drawer must hold focus and be the only
 * focusable view reported. With it closed, only the content is reported.
 */
package com.landarix.daviky.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FocusAwareDrawerLayoutTest {

    @Test
    public void openDrawerHoldsTheFocus() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        FocusAwareDrawerLayout layout = new FocusAwareDrawerLayout(a);
        Button content = new Button(a), drawer = new Button(a);
        // -1 is MATCH_PARENT for both width and height.
        layout.addView(content, new DrawerLayout.LayoutParams(-1, -1));
        // Gravity.START is what makes this child a drawer rather than content.
        layout.addView(drawer, new DrawerLayout.LayoutParams(100, -1, Gravity.START));
        a.setContentView(layout);
        // Running pending layout first attaches the views, so the focus request below can succeed.
        ShadowLooper.idleMainLooper();
        content.requestFocus();

        // Passing false opens the drawer without animation, so its state changes at once and can
        // be asserted on the next line.
        layout.openDrawer(drawer, false);
        assertTrue(drawer.isFocused());
        ArrayList<View> focusables = new ArrayList<>();
        layout.addFocusables(focusables, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
        assertEquals(Collections.singletonList(drawer), focusables);

        layout.closeDrawer(drawer, false);
        focusables.clear();
        layout.addFocusables(focusables, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
        assertEquals(Collections.singletonList(content), focusables);
    }
}
