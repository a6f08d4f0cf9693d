package com.landarix.daviky.ui.report;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.landarix.daviky.R;

import org.acra.ReportField;
import org.acra.data.CrashReportData;
import org.acra.sender.ReportSender;

/**
 * Hands the crash report to the user's mail app, addressed to email_address with the stack trace
 * as the text, so the user decides whether to send it.
 */
public class AcraReportSender implements ReportSender {

    public AcraReportSender() {
    }

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.email_address)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " crash report");
        intent.putExtra(Intent.EXTRA_TEXT, errorContent.getString(ReportField.STACK_TRACE));
        // The sender may run outside any activity, so the mail app starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
