/*
 * Fills an inflated weather card with one day's forecast: icon, temperature range, city, rain
 * chance, wind and a day-plus-description line. Child views are looked up in onFinishInflate, so
 * updateWeather only works after inflation. updateWeather acts only for the two day types, showing
 * the day layout and hiding the hourly one; any other type leaves the views untouched. The hourly
 * views are looked up and tinted but not filled here.
 */
package com.qihoo.mm.camera.ui.weather.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.ui.weather.TemperatureUtil;
import com.qihoo.mm.camera.ui.weather.WeatherDescriptions;
import com.qihoo.mm.camera.ui.weather.WeatherResources;
import com.qihoo.mm.camera.ui.weather.WindSpeeds;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ADayWeather;

public class LandingWeatherView extends FrameLayout {


    private View dayLayout;

    private View hoursLayout;

    private ImageView dayIcon;

    private LocaleTextView dayTemp;

    private LocaleTextView dayCity;

    private ImageView rainIcon;

    private LocaleTextView rainText;

    private LocaleTextView windText;

    private LocaleTextView dayDesc;

    private ImageView hoursIconLeft;

    private LocaleTextView hoursDescLeft;

    private LocaleTextView hoursTimeLeft;

    private ImageView hoursIconRight;

    private LocaleTextView hoursDescRight;

    private LocaleTextView hoursTimeRight;

    /**
     * Only the XML-inflation constructor exists, so this view is created from a layout rather than
     * in code.
     */
    public LandingWeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private ACity city;

    private int dayType = -1;

    private ADayWeather weather;

    public void updateWeather(ACity city, int dayType, ADayWeather weather) {
        this.city = city;
        this.dayType = dayType;
        this.weather = weather;

        this.weather = weather;
        // 4130: today, 4131: tomorrow
        switch (this.dayType) {
            case 4130:
            case 4131:
                showDayView();
                // A null weather still switches to the day layout but leaves the previous contents
                // in place.
                if (weather != null) {
                    if (weather != null) {
                        // weather.s picks the icon here and also the description in setDayDesc.
                        int src = WeatherResources.getIcon56(weather.s);
                        dayIcon.setImageResource(src);
                        setRainUi(weather);
                        setWindUi(weather);

                        if (this.dayType == 4130) {
                            setDayDesc(R.string.today, weather);
                        } else {
                            setDayDesc(R.string.tomorrow, weather);
                        }
                    }
                    if (weather != null) {
                        String temp;
                        int tnlow = weather.tn;
                        int thigh = weather.tx;

                        // Celsius is shown only when a city is given and the setting is not
                        // Fahrenheit; with no city, the Fahrenheit range is used.
                        boolean isCentigrade = false;
                        if (city != null) {
                            isCentigrade = !TemperatureUtil.isFahrenheit();
                        }
                        if (isCentigrade) {
                            // tn is the low and tx the high, joined by a full-width tilde.
                            temp = TemperatureUtil.formatTemperature(tnlow, thigh, "～");
                        } else {
                            temp = TemperatureUtil.formatFahrenheitRange(tnlow, thigh, "～");
                        }

                        dayTemp.setText(temp);
                    }

                    if (city != null) {
                        dayCity.setText(city.name);
                    }

                }
                break;
            default:
                break;
        }
    }

    private void showDayView() {
        dayLayout.setVisibility(VISIBLE);
        hoursLayout.setVisibility(GONE);
    }

    /**
     * Joins the localized day label and the weather description with a colon and no space.
     */
    private void setDayDesc(int res, ADayWeather weather) {
        LocaleManager mLocale = LocaleManager.getInstance();
        String day = mLocale.getString(res);
        String desc = WeatherDescriptions.getDescription(weather.s);
        dayDesc.setText(day + ":" + desc);
    }

    private void setWindUi(ADayWeather weather) {
        // Negative speeds are clamped to 0 before formatting.
        float min = weather.wsx;
        if (min < 0.0f) {
            min = 0.0f;
        }
        String wind = WindSpeeds.formatWind(min);
        windText.setText(wind);
    }

    private void setRainUi(ADayWeather weather) {
        int precipitationProb = weather.pp;
        // A negative value shows "0%" with the snow icon. Exactly 0 shows the no-rain text, and a
        // positive value such as 40 shows "40%"; both use the rain icon.
        if (0 > precipitationProb) {
            rainText.setText("0%");
            rainIcon.setImageResource(R.mipmap.weather_icon_40_d_snow);
        } else if (precipitationProb == 0) {
            rainText.setText(getContext().getResources().getString(R.string.no_rain));
            rainIcon.setImageResource(R.mipmap.weather_icon_40_d_rain);
        } else {
            rainText.setText(precipitationProb + "%");
            rainIcon.setImageResource(R.mipmap.weather_icon_40_d_rain);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dayIcon = (ImageView) findViewById(R.id.day_weather_icon);

        dayTemp = (LocaleTextView) findViewById(R.id.day_temp);

        dayCity = (LocaleTextView) findViewById(R.id.day_city);

        rainIcon = (ImageView) findViewById(R.id.rain_percent_img);

        rainText = (LocaleTextView) findViewById(R.id.rain_percent_tv);

        windText = (LocaleTextView) findViewById(R.id.wind);

        dayDesc = (LocaleTextView) findViewById(R.id.day_desc);

        dayLayout = findViewById(R.id.day_weather);

        hoursLayout = findViewById(R.id.hours_weather);

        // SRC_IN with opaque white paints every visible pixel white while keeping the icon's
        // transparency, so icons render as white silhouettes.
        dayIcon.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        hoursIconLeft = (ImageView) findViewById(R.id.hours_weather_icon_left);
        hoursIconLeft.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        hoursDescLeft = (LocaleTextView) findViewById(R.id.hours_weather_desc_left);

        hoursTimeLeft = (LocaleTextView) findViewById(R.id.hours_time_left);

        hoursIconRight = (ImageView) findViewById(R.id.hours_weather_icon_right);
        hoursIconRight.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_IN);

        hoursDescRight = (LocaleTextView) findViewById(R.id.hours_weather_desc_right);

        hoursTimeRight = (LocaleTextView) findViewById(R.id.hours_time_right);

    }
}
