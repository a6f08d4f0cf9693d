package com.landarix.daviky.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;

import com.landarix.daviky.R;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;

public class ThemeHelper {

    /**
     * Set the selected theme of the given context.
     *
     * @param context the selected context
     */
    public static void setTheme(final Context context) {
        // -1 skips the service-specific layer and gives the plain base theme.
        setTheme(context, -1);
    }

    /**
     * Set the chosen theme according to the selected service through a
     * {@link Context}.
     *
     * @param context   the selected context
     * @param serviceId the service ID
     */
    public static void setTheme(final Context context, final int serviceId) {
        context.setTheme(getThemeForService(context, serviceId));
    }

    /**
     * Get the chosen theme according to the selected service through a
     * {@link Context}.
     *
     * @param context   the selected context
     * @param serviceId the service ID
     * @return the theme ID
     */
    public static int getThemeForService(final Context context, final int serviceId) {
        // vars
        final Resources res = context.getResources();
        final String lightThemeKey = res.getString(R.string.light_theme_key);
        final String darkThemeKey = res.getString(R.string.dark_theme_key);
        final String blackThemeKey = res.getString(R.string.black_theme_key);
        final String currentTheme = getSelectedThemeString(context);
        // Dark is used both for the dark key and for any unrecognised stored value.
        int theme = R.style.DarkTheme;
        String additionalTheme = "DarkTheme";

        // find theme
        if (currentTheme.equals(lightThemeKey)) {
            theme = R.style.LightTheme;
            additionalTheme = "LightTheme";
        } else if (currentTheme.equals(darkThemeKey)) {
            // dark is already the default
        } else if (currentTheme.equals(blackThemeKey)) {
            theme = R.style.BlackTheme;
            additionalTheme = "BlackTheme";
        }
        // Any negative id returns the base theme without looking up a service.
        if (serviceId <= -1) {
            return theme;
        }

        // additional layer (service-specific theming)
        final StreamingService s;
        try {
            s = NewPipe.getService(serviceId);
        } catch (final ExtractionException e) {
            // An unknown service id falls back to the base theme.
            return theme;
        }
        // Style names follow base theme dot service name, e.g. base "LightTheme" and service "Foo"
        // give "LightTheme.Foo".
        final String serviceTheme = additionalTheme + "." + s.getServiceInfo().getName();
        final int i = context.getResources().getIdentifier(serviceTheme, "style",
                context.getPackageName());
        // getIdentifier returns 0 when no such style exists
        if (i > 0) {
            theme = i;
        }
        return theme;
    }

    /**
     * Unlike getThemeForService, an unrecognised stored value here maps to Black, not Dark.
     */
    public static int getSettingsThemeStyle(final Context context) {
        final Resources res = context.getResources();
        final String lightThemeKey = res.getString(R.string.light_theme_key);
        final String darkThemeKey = res.getString(R.string.dark_theme_key);
        final String currentTheme = getSelectedThemeString(context);
        int theme = R.style.DarkTheme;

        if (currentTheme.equals(lightThemeKey)) {
            theme = R.style.LightTheme;
        } else if (currentTheme.equals(darkThemeKey)) {
            theme = R.style.DarkTheme;
        } else {
            theme = R.style.BlackTheme;
        }
        return theme;
    }

    private static String getSelectedThemeString(final Context context) {
        final String themeKey = context.getResources().getString(R.string.theme_key);
        final String defaultTheme = context.getResources()
                .getString(R.string.default_theme_key);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns the default theme key when none is stored.
        return prefs.getString(themeKey, defaultTheme);
    }

    /**
     * Resolve the resource ID that the given attribute points to in the
     * current theme of a {@link Context}.
     *
     * @param context the context
     * @param attr    the resource attribute
     * @return the resource ID, or 0 if the attribute is not set
     */
    public static int resolveResourceIdFromAttr(final Context context, final int attr) {
        final TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        final int attributeResourceId = a.getResourceId(0, 0);
        // Recycled right after reading, so the styled array is not held past this call.
        a.recycle();
        return attributeResourceId;
    }
}
