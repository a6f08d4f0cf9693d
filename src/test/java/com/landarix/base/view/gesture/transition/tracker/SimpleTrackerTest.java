/*
 * Checks SimpleTracker's default mapping, using a subclass that only supplies views by position.
 * Position 1 must map to id 1 and back again, and getViewById must return the view at that
 * position.
 */
package com.landarix.base.view.gesture.transition.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleTrackerTest {

    @Test
    public void mapsIdsAndPositionsBothWays() {
        View[] views = {new View(RuntimeEnvironment.getApplication()), new View(RuntimeEnvironment.getApplication())};
        SimpleTracker tracker = new SimpleTracker() {
            @Override
            protected View getViewAt(int position) {
                return views[position];
            }
        };
        assertEquals(Integer.valueOf(1), tracker.getIdByPosition(1));
        assertEquals(1, tracker.getPositionById(tracker.getIdByPosition(1)));
        assertSame(views[1], tracker.getViewById(1));
    }
}
