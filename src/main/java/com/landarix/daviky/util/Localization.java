/*
 * Resolves the app's display locale from the stored language preference and applies it to Android
 * resources and to a shared PrettyTime formatter. init must run before prettyTime is usable. It
 * builds the formatter once from the locale that getAppLocale returns. assureCorrectAppLanguage
 * reads the same preference again and pushes that locale into the given Resources.
 */
package com.landarix.daviky.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.preference.PreferenceManager;

import com.landarix.daviky.R;

import java.util.Locale;

import org.ocpsoft.prettytime.PrettyTime;
import org.ocpsoft.prettytime.units.Decade;

public class Localization {
    /**
     * Shared formatter, null until init runs; calling init again replaces it with one built for
     * the current preference.
     */
    private static PrettyTime prettyTime;

    private Localization() {
    }

    public static void init(final Context context) {
        initPrettyTime(context);
    }

    private static void initPrettyTime(final Context context) {
        prettyTime = new PrettyTime(getAppLocale(context));
        // Without the Decade unit, spans of ten years or more are expressed with the remaining
        // units instead of decades.
        prettyTime.removeUnit(Decade.class);
    }

    public static void assureCorrectAppLanguage(final Context context) {
        final Locale appLocale = getAppLocale(context);
        final Resources resources = context.getResources();
        changeAppLanguage(appLocale, resources);
    }

    public static Locale getAppLocale(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            // A missing preference counts as "en".
            final String lang = sp.getString(context.getString(R.string.app_language_key), "en");
            if (lang != null) {
                // A stored value equal to the default_localization_key string means "follow the
                // system locale".
                if (lang.equals(context.getString(R.string.default_localization_key))) {
                    return Locale.getDefault();
                } else if (lang.matches(".*-.*")) {
                    // language and country, e.g. "pt-BR"
                    final String[] code = lang.split("-");
                    // "pt-BR" splits into ["pt", "BR"] and gives Locale("pt", "BR").
                    return new Locale(code[0], code[1]);
                } else {
                    // A plain code such as "de" becomes a language-only Locale.
                    return new Locale(lang);
                }
            }
        }
        // Reached only when there are no preferences or the stored value is null.
        return Locale.getDefault();
    }

    public static void changeAppLanguage(final Locale loc, final Resources res) {
        final DisplayMetrics dm = res.getDisplayMetrics();
        final Configuration conf = res.getConfiguration();
        conf.setLocale(loc);
        // The Configuration object taken from res is changed in place and then applied with the
        // current display metrics, so later lookups through res resolve strings for loc.
        res.updateConfiguration(conf, dm);
    }
}
