/*
 * Checks that the app's ACRA setup turns a caught exception into a crash-report email.
 * handleSilentException files a report and schedules a sending job. The test reads that job's
 * extras, rebuilds the CoreConfiguration from its acraConfig string and runs SendingConductor
 * itself, rather than waiting for the scheduler.
 */
package com.landarix.daviky.ui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.landarix.daviky.R;

import org.acra.ACRA;
import org.acra.config.CoreConfiguration;
import org.acra.sender.SendingConductor;
import org.acra.util.BundleWrapper;
import org.acra.util.IOUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcraReportSenderTest {

    @Test
    public void crashReportFromAppsAcraOpensMailWithTheTrace() {
        Application app = RuntimeEnvironment.getApplication();
        // The application must already have set up ACRA at startup; the test does no
        // initialisation of its own.
        assertTrue(ACRA.isInitialised());
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("pill count lost"));

        // ACRA schedules the sending job with the configuration App gave it; run what that job runs.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        CoreConfiguration config = IOUtils.deserialize(CoreConfiguration.class, job.getExtras().getString("acraConfig"));
        new SendingConductor(app, config).sendReports(false, BundleWrapper.wrap(job.getExtras()));

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + app.getString(R.string.email_address), mail.getDataString());
        // The mail is started from the application context, not from an activity, so it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((mail.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("pill count lost"));
    }
}
