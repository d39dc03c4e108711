/*
 * Hosts WeatherSearchCityView as a full screen, started in a new task, and hides the view's own
 * status and top bars because the activity supplies the "set cities" title. When the view reports
 * a chosen city, the activity just finishes. Saving the choice and requesting its weather have
 * already happened inside the view before it notifies.
 */
package com.qihoo.mm.camera.ui.weather.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;

public class WeatherSearchCityActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, WeatherSearchCityActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_search_city);
        setupCityView();
    }

    private void setupCityView() {
        WeatherSearchCityView view = (WeatherSearchCityView) findViewById(R.id.activity_weather_search_city);
        view.hideTopBars();
        view.setOnCityItemClickListener(new WeatherCityAdapter.CityClickListener() {

            @Override
            public void onCityClick(ACity city) {
                finish();
            }
        });

    }

    @Override
    protected void refreshTitle() {
        super.refreshTitle();
        if (titleBar != null) {
            setTitleText(localeManager.getString(R.string.set_cities));
        }
    }

}
