/*
 * Adds BlankFragment to a bare FragmentActivity and checks that the fragment sets the activity
 * title once committed. The title must then change to a different fixed string after
 * setUserVisibleHint(true).
 */
package com.landarix.daviky.ui.main.fragments.common;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlankFragmentTest {

    @Test
    public void titlesItsActivity() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BlankFragment f = new BlankFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals("PipeVideo", a.getTitle().toString());
        f.setUserVisibleHint(true);
        assertEquals("NewPipe", a.getTitle().toString());
    }
}
