package com.landarix.daviky;

import android.app.Application;
import android.content.Context;

import com.landarix.base.LibraryKit;
import com.landarix.daviky.ui.report.AcraReportSenderFactory;

import org.acra.ACRA;
import org.acra.config.CoreConfigurationBuilder;

/**
 * Starts crash reporting first, then hands the application context to the base library.
 */
public class App extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // ACRA starts as early as possible, so crashes from here on are reported.
        ACRA.init(this, new CoreConfigurationBuilder(this)
                .setEnabled(true)
                .setReportSenderFactoryClasses(AcraReportSenderFactory.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // FileManager, KeyboardManager, ScreenUtil and ToastUtil read this context.
        LibraryKit.init(this);
    }
}
