/*
 * Checks that the theme and language stored in default shared preferences are applied when
 * MainActivity is created. Each of three rounds writes a theme key and a language value, builds a
 * new activity, and compares its theme resource and the first locale of its configuration. The
 * four arrays are parallel: index i pairs the stored values with the style and locale expected for
 * them.
 */
package com.landarix.daviky.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.landarix.daviky.R;
import com.landarix.daviky.TestSupport;
import com.landarix.daviky.ui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ThemeLocalizationTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetDatabase();
    }

    @Test
    public void storedThemeAndLanguageAreAppliedToMainActivity() {
        Context c = RuntimeEnvironment.getApplication();
        int[] keys = {R.string.light_theme_key, R.string.dark_theme_key, R.string.black_theme_key};
        int[] styles = {R.style.LightTheme, R.style.DarkTheme, R.style.BlackTheme};
        // Round 0 stores the default localization key and expects Locale.getDefault(), so the
        // default setting must leave the locale as it already is; "zh-CN" must map to
        // SIMPLIFIED_CHINESE.
        String[] languages = {c.getString(R.string.default_localization_key), "zh-CN", "fr"};
        Locale[] locales = {Locale.getDefault(), Locale.SIMPLIFIED_CHINESE, Locale.FRENCH};
        for (int i = 0; i < 3; i++) {
            // commit() writes synchronously, so the activity built on the next line already reads
            // the new values.
            PreferenceManager.getDefaultSharedPreferences(c).edit()
                    .putString(c.getString(R.string.theme_key), c.getString(keys[i]))
                    .putString(c.getString(R.string.app_language_key), languages[i]).commit();
            // A new activity per round means the preferences must take effect during creation, not
            // on a later change.
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(styles[i], (int) shadowOf(a).callGetThemeResId());
            assertEquals(locales[i], a.getResources().getConfiguration().getLocales().get(0));
        }
    }
}
