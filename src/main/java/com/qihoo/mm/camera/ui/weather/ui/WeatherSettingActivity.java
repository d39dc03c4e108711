/*
 * Settings screen for the temperature unit, the city used for weather, and a weather notification
 * switch. onCreate and onNewIntent both re-sync the unit icons from TemperatureUtil and read
 * "extras_from_where" again, which decides whether the notification section appears. onResume
 * refreshes the city label, so a city saved in WeatherSearchCityActivity shows up when the user
 * returns here. Unit taps store "C" or "F" and post a ToggleEvent(false) on the default EventBus.
 */
package com.qihoo.mm.camera.ui.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.ToggleEvent;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.ui.weather.TemperatureUtil;
import com.qihoo.mm.camera.ui.weather.WeatherLocalUtils;
import com.qihoo.mm.camera.widget.CheckBoxPreference;
import com.qihoo360.mobilesafe.util.ToastHelper;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import de.greenrobot.event.EventBus;

public class WeatherSettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView arrowIcon;
    private ImageView fahrenheitIcon;
    private ImageView celsiusIcon;

    private LinearLayout fahrenheitLayout;
    private LinearLayout celsiusLayout;
    private LinearLayout locationLayout;
    private LinearLayout notifyLayout;

    private CheckBoxPreference notifyCheckBox;
    private LocaleTextView locationText;

    /**
     * Stays -1 when the extra is absent, and is reassigned for each intent delivered.
     */
    private int fromWhere = -1;

    /**
     * fromWhere is passed as the "extras_from_where" int extra; a value of 3 hides the
     * notification section.
     */
    public static void start(Context context, int fromWhere) {
        Intent intent = new Intent(context, WeatherSettingActivity.class);
        intent.putExtra("extras_from_where", fromWhere);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_setting);
        initViews();
        setUnitSelected(TemperatureUtil.isFahrenheit());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setUnitSelected(TemperatureUtil.isFahrenheit());
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLocationText();
    }

    private void handleIntent(Intent intent) {

        if (intent != null) {
            // Only the value 3 hides the notification row. Any other value, including the default
            // -1, shows it and reloads the switch.
            fromWhere = intent.getIntExtra("extras_from_where", -1);

            if (fromWhere == 3) {
                notifyLayout.setVisibility(View.GONE);
            } else {
                notifyLayout.setVisibility(View.VISIBLE);
                initNotifySwitch();
            }
        }
    }

    private void initViews() {
        arrowIcon = (ImageView) findViewById(R.id.iv_arrow);
        arrowIcon.setColorFilter(getResources().getColor(R.color.color_989898));
        fahrenheitIcon = (ImageView) findViewById(R.id.iv_f);
        celsiusIcon = (ImageView) findViewById(R.id.iv_c);
        fahrenheitLayout = (LinearLayout) findViewById(R.id.ll_F);
        celsiusLayout = (LinearLayout) findViewById(R.id.ll_C);

        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        notifyLayout = (LinearLayout) findViewById(R.id.ll_weather_notify);
        notifyCheckBox = (CheckBoxPreference) findViewById(R.id.weather_notification);
        locationText = (LocaleTextView) findViewById(R.id.tv_location);

        fahrenheitLayout.setOnClickListener(this);
        celsiusLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);

    }

    private void initNotifySwitch() {
        // The stored flag defaults to true. The box is checked before this listener is attached,
        // so the initial state is not written back through it.
        final boolean isOpen = SharedPrefs.getBoolean(getApplicationContext(), "sp_key_notice", true);
        notifyCheckBox.setChecked(isOpen);
        notifyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener ignores isChecked and inverts the stored value instead. The toast
                // reflects the new state: a stored true becomes false, and the "close" toast is
                // shown.
                boolean open = SharedPrefs.getBoolean(getApplicationContext(), "sp_key_notice", true);
                SharedPrefs.putBoolean(getApplicationContext(), "sp_key_notice", !open);
                if (open) {
                    ToastHelper.getInstance().show(R.string.landing_page_close_morning_and_night_notification_toast);
                } else {
                    ToastHelper.getInstance().show(R.string.landing_page_open_morning_and_night_notification_toast);
                }
            }
        });

    }

    /**
     * Falls back from the selected city to the located city, then to the localized "no results"
     * text, moving on whenever a level gives an empty name.
     */
    private void updateLocationText() {
        String locationNameText = WeatherLocalUtils.getSelectedCityName();
        if (TextUtils.isEmpty(locationNameText)) {
            locationNameText = WeatherLocalUtils.getLocatedCityName();
        }
        if (TextUtils.isEmpty(locationNameText)) {
            locationNameText = LocaleManager.getInstance().getString(R.string.no_results);
        }
        locationText.setText(locationNameText);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_C:
                EventBus.getDefault().post(new ToggleEvent(false));
                if (TemperatureUtil.isFahrenheit()) {
                }
                // Tapping Celsius writes "C", then setUnitSelected(false) shows the Celsius icon
                // as on and the Fahrenheit icon as off.
                TemperatureUtil.setTemperatureType("C");
                setUnitSelected(false);
                break;
            case R.id.ll_F:
                EventBus.getDefault().post(new ToggleEvent(false));
                if (TemperatureUtil.isFahrenheit()) {
                }
                TemperatureUtil.setTemperatureType("F");
                setUnitSelected(true);
                break;
            case R.id.ll_location:
                // Opens the city picker. The new choice appears here when updateLocationText runs
                // in onResume.
                WeatherSearchCityActivity.start(this);
                break;

            default:
                break;
        }
    }

    /**
     * Exactly one of the two icons gets the "on" drawable: true marks Fahrenheit, false marks
     * Celsius.
     */
    private void setUnitSelected(boolean isF) {
        fahrenheitIcon.setImageResource(isF ? R.drawable.ic_puton_24dp_green : R.drawable.ic_putoff_24dp_green);
        celsiusIcon.setImageResource(!isF ? R.drawable.ic_puton_24dp_green : R.drawable.ic_putoff_24dp_green);
    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        if (titleBar != null) {
            setTitleText(localeManager.getString(R.string.settings));
        }
    }
}
