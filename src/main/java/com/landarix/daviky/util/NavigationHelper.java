/*
 * Drives screen navigation inside the fragment_holder container and launches the main activity.
 * Each goto method first tries to pop the back stack back to an entry with its tag name. Only when
 * no such entry exists does the matching open method replace the container's fragment and push a
 * new entry under that name. This keeps one tagged entry per screen instead of stacking
 * duplicates. Every transaction goes through defaultTransaction, so all switches share the same
 * fade animations.
 */
package com.landarix.daviky.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.landarix.daviky.R;
import com.landarix.daviky.ui.main.MainActivity;
import com.landarix.daviky.ui.main.fragments.MainFragment;
import com.landarix.daviky.ui.main.fragments.SettingFragment;

public class NavigationHelper {
    private static final String TAG = "NavigationHelper";

    /**
     * These tags serve both as addToBackStack names and as the names popBackStackImmediate
     * searches for.
     */
    public static final String MAIN_FRAGMENT_TAG = "main_fragment_tag";
    public static final String SETTING_FRAGMENT_TAG = "setting_fragment_tag";
    public static final String SEARCH_FRAGMENT_TAG = "search_fragment_tag";

    private NavigationHelper() {
    }

    public static void gotoMainFragment(final FragmentManager fragmentManager) {
        // Flag 0 pops every entry above the named one but keeps it, so the existing fragment
        // returns to the top. It returns false when no entry has that name.
        final boolean popped = fragmentManager.popBackStackImmediate
                (MAIN_FRAGMENT_TAG, 0);
        if (!popped) {
            openMainFragment(fragmentManager);
        }
    }

    public static void gotoSettingsFragment(final FragmentManager fragmentManager) {
        boolean popped = fragmentManager.popBackStackImmediate
                (SETTING_FRAGMENT_TAG, 0);
        if (!popped) {
            openSettingsFragment(fragmentManager);
        }
    }

    private static void openMainFragment(final FragmentManager fragmentManager) {
        // The cache is trimmed only when a new main fragment is created, not when an existing one
        // is popped back to.
        InfoCache.getInstance().trimCache();
        // replace drops whatever fragment the holder shows. The named back stack entry is what a
        // later gotoMainFragment pops back to.
        defaultTransaction(fragmentManager)
                .replace(R.id.fragment_holder, new MainFragment())
                .addToBackStack(MAIN_FRAGMENT_TAG)
                .commit();
    }

    private static void openSettingsFragment(final FragmentManager fragmentManager) {
        defaultTransaction(fragmentManager)
                .replace(R.id.fragment_holder, new SettingFragment())
                .addToBackStack(SETTING_FRAGMENT_TAG)
                .commit();
    }

    public static void openMainActivity(final Context context) {
        final Intent mainActivity = new Intent(context, MainActivity.class);
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // NEW_TASK combined with CLEAR_TASK discards the activities already in the task, so
        // MainActivity starts as its only root.
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(mainActivity);
    }

    public static void openSearchFragment(final FragmentManager fragmentManager,
                                          final int serviceId, final String query) {
    }

    public static boolean tryGotoSearchFragment(final FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            // Logs each back stack entry with its index before the pop, for debugging.
            Log.d(TAG, "tryGoToSearchFragment() [" + i + "] = ["
                    + fragmentManager.getBackStackEntryAt(i) + "]");
        }
        // Returns false and changes nothing when no entry carries SEARCH_FRAGMENT_TAG.
        return fragmentManager.popBackStackImmediate(SEARCH_FRAGMENT_TAG, 0);
    }

    public static FragmentTransaction defaultTransaction(final FragmentManager fragmentManager) {
        // The four animators are enter, exit, popEnter and popExit, so forward and back navigation
        // both fade.
        return fragmentManager.beginTransaction()
                .setCustomAnimations(R.animator.custom_fade_in,
                        R.animator.custom_fade_out,
                        R.animator.custom_fade_in,
                        R.animator.custom_fade_out);
    }
}
