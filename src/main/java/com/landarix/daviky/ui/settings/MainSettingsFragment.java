/*
 * Builds the main settings screen by inflating the main_settings XML preference resource into this
 * fragment.
 */
package com.landarix.daviky.ui.settings;

import android.os.Bundle;

import com.landarix.daviky.R;

public class MainSettingsFragment extends BasePreferenceFragment {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.main_settings);
    }
}
