package com.landarix.daviky.util;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.landarix.daviky.R;

public class ServiceHelper {

    private ServiceHelper() {
    }

    /**
     * The id of the stored service, or -1 when none is stored, which ThemeHelper reads as "no
     * service-specific theme".
     */
    public static int getSelectedServiceId(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(context.getString(R.string.current_service_key), -1);
    }
}
