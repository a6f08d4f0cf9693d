/*
 * Main screen with two tabs, reminders (MainFragment) and settings (SettingFragment), switched
 * through a CommonTabLayout by hiding and showing fragments that are kept in fields. It also
 * carries the reminder id from the "reminder_id" extra that a reminder notification adds: onCreate
 * only stores it for MainFragment to read through getId, while onNewIntent stores it and passes it
 * straight to mainFragment.showNowTip. Theme and language are applied before super.onCreate, and
 * saved state files are cleared when the activity is destroyed for good.
 */
package com.landarix.daviky.ui.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.landarix.base.ui.activity.BaseActivity;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.landarix.daviky.R;
import com.landarix.daviky.model.TabEntity;
import com.landarix.daviky.ui.main.fragments.MainFragment;
import com.landarix.daviky.ui.main.fragments.SettingFragment;
import com.landarix.daviky.util.Localization;
import com.landarix.daviky.util.NavigationHelper;
import com.landarix.daviky.util.ServiceHelper;
import com.landarix.daviky.util.StateSaver;
import com.landarix.daviky.util.ThemeHelper;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";
    /**
     * Being true, every debug log call in this class runs.
     */
    public static final boolean DEBUG = true;

    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<Integer> iconSelectedIds = new ArrayList<>();
    private ArrayList<Integer> iconUnSelectIds = new ArrayList<>();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private CommonTabLayout tabLayout;

    private MainFragment mainFragment;
    private SettingFragment settingFragment;
    private Fragment currentFragment;
    /**
     * -1 means no reminder was passed in.
     */
    private long id = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the chosen theme and language are in place before the
        // layout is built.
        preHandle(savedInstanceState);

        super.onCreate(savedInstanceState);
        // On first launch the id is only stored; MainFragment reads it through getId() once its
        // list has loaded. Intents delivered later go through onNewIntent.
        id = getIntent().getLongExtra("reminder_id", -1L);

        initView();
        initListener();
    }

    private void preHandle(Bundle savedInstanceState) {
        if (DEBUG) {
            Log.d(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        }
        ThemeHelper.setTheme(this, ServiceHelper.getSelectedServiceId(this));
        Localization.assureCorrectAppLanguage(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (DEBUG) {
            Log.d(TAG, "onNewIntent() called with: intent = [" + intent + "]");
        }
        // Return if launched from a launcher
        if (intent != null) {
            final String action = intent.getAction();
            // A relaunch from the launcher keeps the current screen and the stored id untouched.
            if (action != null && action.equals(Intent.ACTION_MAIN) && intent.hasCategory(Intent.CATEGORY_LAUNCHER)) {
                return;
            }
        }

        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it rather than the launch
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        Localization.assureCorrectAppLanguage(this);
        Localization.init(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isChangingConfigurations is true during a rotation, so state files survive it and are
        // cleared only when the activity really ends.
        if (!this.isChangingConfigurations()) {
            StateSaver.clearStateFiles();
        }
    }

    @Override
    public int layoutId() {
        return R.layout.activity_main;
    }

    public long getId() {
        return id;
    }

    /**
     * The three lists are parallel by index: index 0 is reminders and 1 is settings, matching the
     * positions onTabSelect handles.
     */
    private void initTabLayout() {
        tabTitles.add(getString(R.string.reminders));
        tabTitles.add(getString(R.string.setting));

        iconSelectedIds.add(R.mipmap.ic_reminders_selected);
        iconSelectedIds.add(R.mipmap.ic_settings_selected);

        iconUnSelectIds.add(R.mipmap.ic_reminders_normal);
        iconUnSelectIds.add(R.mipmap.ic_settings_normal);

        for (int i = 0; i < tabTitles.size(); i++) {
            mTabEntities.add(new TabEntity(tabTitles.get(i), iconSelectedIds.get(i), iconUnSelectIds.get(i)));
        }
        tabLayout.setTabData(mTabEntities);
    }

    private void initView() {
        tabLayout = findViewById(R.id.tab_layout);
        initTabLayout();
        // Tab 0 is selected to match initFragment, which shows MainFragment first.
        tabLayout.setCurrentTab(0);
        initFragment();
    }

    private void initFragment() {
        if (DEBUG) {
            Log.d(TAG, "initFragments() called");
        }
        mainFragment = new MainFragment();
        currentFragment = mainFragment;
        // replace leaves only MainFragment in the holder, and it becomes currentFragment for later
        // switches.
        NavigationHelper.defaultTransaction(getSupportFragmentManager())
                .replace(R.id.fragment_holder, currentFragment)
                .commitAllowingStateLoss();
    }

    private void handleIntent(Intent intent) {
        // mainFragment is null only before initFragment has run; otherwise the fragment gets the
        // new id at once.
        id = intent.getLongExtra("reminder_id", -1L);
        if (mainFragment != null) {
            mainFragment.showNowTip(id);
        }
    }

    private void initListener() {
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Fragments are created on first use and then reused, so switching back keeps each
                // tab's state.
                if (position == 0) {
                    if (mainFragment == null) {
                        mainFragment = new MainFragment();
                    }
                    switchFragment(mainFragment);
                } else {
                    if (settingFragment == null) {
                        settingFragment = new SettingFragment();
                    }
                    switchFragment(settingFragment);
                }
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    private void switchFragment(final Fragment nextFragment) {
        // Selecting the tab already shown builds no transaction; otherwise the current fragment is
        // hidden and the next is added the first time, shown after that.
        if (currentFragment != nextFragment) {
            final FragmentTransaction transaction = NavigationHelper.defaultTransaction(getSupportFragmentManager());
            if (!nextFragment.isAdded()) {
                transaction.hide(currentFragment).add(R.id.fragment_holder, nextFragment).commitAllowingStateLoss();
            } else {
                transaction.hide(currentFragment).show(nextFragment).commitAllowingStateLoss();
            }
        }
        currentFragment = nextFragment;
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed() called");
        // Finishes directly instead of the default back handling.
        finish();
    }

    /**
     * Each flag is cleared before it is acted on, so a theme change recreates the activity once
     * and a main page change reopens MainActivity once.
     */
    private void resumeSp() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("key_theme_change", false)) {
            if (DEBUG)
                Log.d(TAG, "Theme has changed, recreating activity...");
            sp.edit().putBoolean("key_theme_change", false).apply();
            // Post the recreate call to the end of the message queue
            new Handler(getMainLooper()).post(this::recreate);
        }
        if (sp.getBoolean("key_main_page_change", false)) {
            if (DEBUG) {
                Log.d(TAG, "main page has changed, recreating main fragment...");
            }
            sp.edit().putBoolean("key_main_page_change", false).apply();
            NavigationHelper.openMainActivity(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        for (final int i : grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return;
            }
        }
    }
}
