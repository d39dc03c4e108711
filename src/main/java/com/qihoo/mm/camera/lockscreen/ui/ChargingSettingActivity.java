/*
 * Settings screen with three switches. Smart lock and smart boost start from SmartSwitches; on a
 * real change each one records a stats event, saves through SmartSwitches and posts a
 * ChargingSwitchEvent carrying both current flags on the default EventBus. The wallpaper switch is
 * backed by SharedPrefs, and a cloud config value decides which of two keys it reads and writes.
 * The screen also shows a "new" marker on the first visit and clears it for later ones.
 */
package com.qihoo.mm.camera.lockscreen.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.seltarix.lockscreen.util.SmartSwitches;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.lockscreen.event.ChargingSwitchEvent;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

public class ChargingSettingActivity extends BaseActivity {

    /**
     * Cached copies that let each listener ignore no-op callbacks and post both flags together;
     * only the listeners update them after onCreate.
     */
    private boolean smartLockEnabled;
    private boolean smartBoostEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging_setting);

        CheckBoxPreference smartLock = (CheckBoxPreference) findViewById(R.id.smart_lock_switch);
        CheckBoxPreference smartBoostView = (CheckBoxPreference) findViewById(R.id.smart_boost_switch);

        smartLockEnabled = SmartSwitches.isSmartLockEnabled();
        smartBoostEnabled = SmartSwitches.isSmartBoostEnabled();

        smartLock.setChecked(smartLockEnabled);
        smartBoostView.setChecked(smartBoostEnabled);


        smartLock.setOnCheckedChangeListener(new CheckBoxPreference.PreferenceCheckListener() {
            @Override
            public void onPreferenceChecked(int id, CompoundButton buttonView, boolean isChecked) {
                // A callback that reports the value already held does nothing, so it causes no
                // duplicate stat, write or event.
                if (smartLockEnabled != isChecked) {
                    smartLockEnabled = isChecked;
                    if (isChecked) {
                        // Event 31004 records 1 when smart lock is turned on and 2 when it is
                        // turned off.
                        StatsReporter.report(31004, 1L);
                    } else {
                        StatsReporter.report(31004, 2L);
                    }
                    SmartSwitches.setSmartLockEnabled(smartLockEnabled);
                    // Both flags are sent on every change, so subscribers get the full state
                    // whichever switch moved.
                    EventBus.getDefault().post(new ChargingSwitchEvent(smartLockEnabled, smartBoostEnabled));
                }

            }
        });

        smartBoostView.setOnCheckedChangeListener(new CheckBoxPreference.PreferenceCheckListener() {
            @Override
            public void onPreferenceChecked(int id, CompoundButton buttonView, boolean isChecked) {
                if (smartBoostEnabled != isChecked) {
                    smartBoostEnabled = isChecked;
                    if (isChecked) {
                        // Event 31003 uses the same 1 for on and 2 for off.
                        StatsReporter.report(31003, 1L);
                    } else {
                        StatsReporter.report(31003, 2L);
                    }
                    SmartSwitches.setSmartBoostEnabled(smartBoostEnabled);
                    EventBus.getDefault().post(new ChargingSwitchEvent(smartLockEnabled, smartBoostEnabled));
                }

            }
        });

        initWallpaperSwitch();

    }

    /**
     * 锁屏壁纸
     */
    private void initWallpaperSwitch() {
        // The marker shows only while this flag is false, and the flag is set true right away, so
        // it appears on the first opening only.
        boolean isNewGuideShown = SharedPrefs.getBoolean(context, "key_charging_wallpaper_guide", false);
        if (isNewGuideShown) {
            findViewById(R.id.tv_new).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_new).setVisibility(View.VISIBLE);
        }
        SharedPrefs.putBoolean(context, "key_charging_wallpaper_guide", true);

        String title = getResources().getString(R.string.smart_lock_wallpaper) + "("
                + getResources().getString(R.string.smart_lock_wallpaper_info) + ")";
        final CheckBoxPreference wallpaperSwitch = (CheckBoxPreference) findViewById(R.id.wallpaper_switch);
        wallpaperSwitch.setTitle(title);

        // Two separate keys with opposite defaults: the "open" key defaults to checked, the "off"
        // key to unchecked.
        boolean wallpaperSwitchOpened = SharedPrefs.getBoolean(context, "key_charging_wallpaper_switch_open", true);
        boolean wallpaperSwitchClosed = SharedPrefs.getBoolean(context, "key_charging_wallpaper_switch_off", false);

        // A config value of 0, which is also the default, makes the "open" key drive the switch;
        // any other value uses the "off" key. The listener repeats the same test, so a toggle is
        // written back to the key it was read from unless the config changes in between.
        if (CloudConfigManager.getIntConfig("tag_wallpaper_from_server", "key_smartlock_wallpaper_from_server", 0) == 0) {
            if (wallpaperSwitchOpened) {
                wallpaperSwitch.setChecked(true);
            } else {
                wallpaperSwitch.setChecked(false);
            }
        } else {
            if (wallpaperSwitchClosed) {
                wallpaperSwitch.setChecked(true);
            } else {
                wallpaperSwitch.setChecked(false);
            }
        }
        wallpaperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unlike the other two switches, this one reports 0 when checked and 1 when
                // unchecked.
                StatsReporter.report(31049, isChecked ? 0L : 1L);
                if (CloudConfigManager.getIntConfig("tag_wallpaper_from_server", "key_smartlock_wallpaper_from_server", 0) == 0) {
                    SharedPrefs.putBoolean(context, "key_charging_wallpaper_switch_open", isChecked);
                } else {
                    SharedPrefs.putBoolean(context, "key_charging_wallpaper_switch_off", isChecked);
                }
                // Written in either mode, so this key always holds the user's latest choice.
                SharedPrefs.putBoolean(context, "key_charging_wallpaper_switch", isChecked);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            // The title is upper-cased and set only when the base class has created a title bar.
            setTitleText(localeManager.getString(R.string.setting_title).toUpperCase());
        }

    }
}
