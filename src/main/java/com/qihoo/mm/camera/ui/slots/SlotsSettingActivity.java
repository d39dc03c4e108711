/*
 * Shows a single switch for slots notifications, backed by the "key_slots_notify_switch"
 * preference, which defaults to on. The field notifyEnabled mirrors the stored value. The switch
 * listener writes the preference only when the value changes, and onResume puts the stored value
 * back on the switch.
 */
package com.qihoo.mm.camera.ui.slots;

import android.os.Bundle;
import android.widget.CompoundButton;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

public class SlotsSettingActivity extends BaseActivity {
    private CheckBoxPreference pushSwitch;
    /**
     * Loaded in initSwitch and updated together with the preference, so it always matches the last
     * stored value.
     */
    private boolean notifyEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needStatusBarTint = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slot_setting_layout);
        initSwitch();
    }

    private void initSwitch() {
        pushSwitch = (CheckBoxPreference) findViewById(R.id.slots_push_switch);
        notifyEnabled = SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_slots_notify_switch", true);
        pushSwitch.setOnCheckedChangeListener(new CheckBoxPreference.PreferenceCheckListener() {
            @Override
            public void onPreferenceChecked(int whichOne, CompoundButton buttonView, boolean isChecked) {
                // A callback carrying the current value writes nothing and reports nothing.
                if (notifyEnabled != isChecked) {
                    notifyEnabled = isChecked;
                    SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_slots_notify_switch", isChecked);
                    if(!isChecked) {
                        // A stat is reported only when notifications are turned off.
                        StatsReporter.report(32005);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshSwitch();
    }

    private void refreshSwitch() {
        pushSwitch.setChecked(notifyEnabled);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (titleBar != null) {
            // The localized settings title is shown in upper case.
            String msg = localeManager.getString(R.string.setting_title).toUpperCase();
            setTitleText(msg);
        }
    }
}
