/*
 * Drives the about screen under Robolectric. A click on the copy view must put the email string on
 * the clipboard and show the copy message as a toast. Clicks on the agreement and policy views
 * must each start a view intent for their page.
 */
package com.landarix.daviky.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;

import com.landarix.daviky.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void copiesEmailAndOpensBothLinks() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        a.findViewById(R.id.copyView).performClick();
        ClipboardManager clipboard = a.getSystemService(ClipboardManager.class);
        assertEquals(a.getString(R.string.email_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(a.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        int[] views = {R.id.userAgreementView, R.id.policyView};
        String[] pages = {"daviky_useragreement/", "daviky_privacypolicy/"};
        // views[i] and pages[i] pair up by index. getNextStartedActivity removes the intent it
        // returns, so each pass sees only the intent its own click started.
        for (int i = 0; i < 2; i++) {
            a.findViewById(views[i]).performClick();
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            assertTrue(next.getDataString().startsWith("http://www.vendor.example/about/download/" + pages[i]));
        }
    }
}
