/*
 * Checks two small helpers: finding a cause in an exception chain, and building the date title of
 * a given day.
 */
package com.landarix.daviky.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainUtilsTest {

    @Test
    public void exceptionsUtilsFindsCauseInChain() {
        Throwable t = new RuntimeException(new IllegalStateException(new FileNotFoundException()));
        // Any one of the listed types is enough, and a subclass counts: FileNotFoundException
        // matches IOException.
        assertTrue(ExceptionsUtils.hasAssignableCause(t, InterruptedException.class, IOException.class));
        assertTrue(ExceptionsUtils.hasCause(t, false, FileNotFoundException.class));
        // hasCause needs the exact class, so the same IOException fails here.
        assertFalse(ExceptionsUtils.hasCause(t, false, IOException.class));
        assertFalse(ExceptionsUtils.hasAssignableCause(t, InterruptedException.class));
    }

    @Test
    public void timeUtilsFormatsTheDateTitleOfTheGivenDay() {
        Calendar c = Calendar.getInstance();
        // Only the date is set. January 1, 2024 is a Monday, hence MON.
        c.set(2024, Calendar.JANUARY, 1);
        // Html.fromHtml drops the markup. Whitespace is then collapsed, so only the words and
        // their order are compared.
        String title = Html.fromHtml(TimeUtils.getWeekDataStr(RuntimeEnvironment.getApplication(), c)).toString();
        assertEquals("MON 01/01/2024", title.replaceAll("\\s+", " ").trim());
    }
}
