/*
 * Drives NavigationHelper against the fragment manager of a fully set-up MainActivity: it goes to
 * the main fragment, then to settings, then back to main, and checks which fragment holds
 * R.id.fragment_holder after each step. The database is reset before each test so that stored
 * state from an earlier test cannot change what the activity shows.
 */
package com.landarix.daviky.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentManager;

import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.ui.main.MainActivity;
import com.landarix.daviky.ui.main.fragments.MainFragment;
import com.landarix.daviky.ui.main.fragments.SettingFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NavigationHelperTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void goesToSettingsAndBackToMain() {
        FragmentManager fm = Robolectric.buildActivity(MainActivity.class).setup().get().getSupportFragmentManager();
        NavigationHelper.gotoMainFragment(fm);
        // Fragment transactions are committed asynchronously, so the main looper is idled after
        // every navigation call before the fragment holder is inspected.
        ShadowLooper.idleMainLooper();
        NavigationHelper.gotoSettingsFragment(fm);
        ShadowLooper.idleMainLooper();
        assertTrue(fm.findFragmentById(R.id.fragment_holder) instanceof SettingFragment);
        NavigationHelper.gotoMainFragment(fm);
        ShadowLooper.idleMainLooper();
        assertTrue(fm.findFragmentById(R.id.fragment_holder) instanceof MainFragment);
        // After main, settings and main again, the test expects exactly one back-stack entry, so
        // returning to main must not stack another entry on top.
        assertEquals(1, fm.getBackStackEntryCount());
    }
}
