/*
 * Hosts MainSettingsFragment in a bare FragmentActivity. It checks that the fragment offers
 * exactly the theme and language lists and that the theme values are the keys ThemeHelper maps to
 * styles. It also checks that choosing black makes ThemeHelper return BlackTheme.
 */
package com.landarix.daviky.ui.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;

import com.landarix.daviky.R;
import com.landarix.daviky.util.ThemeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsFragmentTest {

    @Test
    public void showsThemeAndLanguageChoicesThatThemeHelperReads() {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MainSettingsFragment f = new MainSettingsFragment();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        assertEquals(2, f.getPreferenceScreen().getPreferenceCount());
        ListPreference theme = f.findPreference(a.getString(R.string.theme_key));
        ListPreference language = f.findPreference(a.getString(R.string.app_language_key));
        assertArrayEquals(new CharSequence[]{a.getString(R.string.light_theme_key),
                a.getString(R.string.dark_theme_key), a.getString(R.string.black_theme_key)}, theme.getEntryValues());
        // Only the first language value is fixed, and it must be the default localization key.
        assertEquals(a.getString(R.string.default_localization_key), language.getEntryValues()[0]);

        // setValue persists the choice, so the ThemeHelper call that follows sees the new theme
        // without going through the fragment.
        theme.setValue(a.getString(R.string.black_theme_key));
        assertEquals(R.style.BlackTheme, ThemeHelper.getThemeForService(a, -1));
    }
}
