package com.landarix.daviky.ui.settings;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings screens; each subclass adds its preferences in onCreatePreferences.
 */
public abstract class BasePreferenceFragment extends PreferenceFragmentCompat {
}
