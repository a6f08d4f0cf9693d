/*
 * Supplies ACRA with its report sender: each create call builds a new AcraReportSender without
 * using the context or configuration.
 */
package com.landarix.daviky.ui.report;

import android.content.Context;

import org.acra.config.CoreConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class AcraReportSenderFactory implements ReportSenderFactory {

    public AcraReportSenderFactory() {
    }

    @Override
    public ReportSender create(Context context, CoreConfiguration config) {
        return new AcraReportSender();
    }
}
