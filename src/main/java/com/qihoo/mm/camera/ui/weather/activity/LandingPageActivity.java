package com.qihoo.mm.camera.ui.weather.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.module.ads.keep.IContract;
import com.qihoo.mm.camera.BaseActivity;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.weather.view.BeautyView;
import com.qihoo.mm.camera.ui.weather.view.BtnsPanel;
import com.qihoo.mm.camera.ui.weather.view.FocusedBgView;
import com.qihoo.mm.camera.ui.weather.view.LandingWeatherView;
import com.qihoo.mm.camera.ui.weather.view.MaximLayout;
import com.qihoo.mm.camera.ui.weather.weatheraidl.ACity;

/**
 * The weather landing page that the morning and evening notices open (actions
 * com.qihoo.mm.camera.weather.ACTION_MORNING and ACTION_EVENING, with the city, the day's weather and
 * the notice id 4130 or 4131 in "extras_bundle"). LandingPageImpl drives its views: the focus image,
 * the photo whose blur fades out on a tap, the daily sentence, and the ad card or the buttons.
 */
public class LandingPageActivity extends BaseActivity implements LandingPageImpl.LandingPageView,
        LandingPageImpl.LandingPageStrategy, BeautyView.FadeCallback {
    private LandingPageImpl landingPage;
    private IContract.IAdvView adView;
    private int fromWhere;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needTitleBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_page);
        fromWhere = getIntent().getIntExtra("extras_from_where", 1);
        Bundle extras = getIntent().getBundleExtra("extras_bundle");
        extras = extras == null ? new Bundle() : extras;
        extras.setClassLoader(ACity.class.getClassLoader());
        int notifyId = extras.getInt("notify_id", 4130);
        landingPage = new LandingPageImpl(this);
        landingPage.setStrategy(this);
        landingPage.setViewCallback(this);
        landingPage.setTextListener((MaximLayout) findViewById(R.id.landing_maxim));
        ((BtnsPanel) findViewById(R.id.landing_buttons)).setLandingPageImpl(landingPage);
        ((BeautyView) findViewById(R.id.landing_beauty)).setListener(this);
        ((LandingWeatherView) findViewById(R.id.landing_weather)).updateWeather(
                (ACity) extras.getParcelable("city"), notifyId, extras.getParcelable("weather"));
        findViewById(R.id.landing_tap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                ((BeautyView) findViewById(R.id.landing_beauty)).startFade();
            }
        });
        landingPage.attach();
        landingPage.showLandingPage(notifyId == 4131 ? LandingPageImpl.LandingPageType.EVENING
                : LandingPageImpl.LandingPageType.MORNING);
        landingPage.startBlur();
    }

    @Override
    protected void onDestroy() {
        landingPage.detach();
        super.onDestroy();
    }

    @Override
    public void onFocusLoaded(boolean success) {
        if (success) {
            ((FocusedBgView) findViewById(R.id.landing_focus)).setLandingPage(landingPage);
            findViewById(R.id.landing_focus).invalidate();
        }
    }

    @Override
    public void onImageLoaded(boolean success) {
        if (success) {
            ((BeautyView) findViewById(R.id.landing_beauty)).bindLandingPage(landingPage);
        }
    }

    /** Called once the blur is applied: the tap hint shows over a blurred photo; without one the page is ready. */
    @Override
    public void onFadeStep(final boolean hasGen) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (hasGen) {
                    findViewById(R.id.landing_tap).setVisibility(View.VISIBLE);
                } else {
                    landingPage.markReady();
                }
            }
        });
    }

    @Override
    public void onFadeEnd() {
        landingPage.markReady();
    }

    @Override
    public void showAdView(IContract.IAdvView view) {
        adView = view;
        ViewGroup container = (ViewGroup) findViewById(R.id.landing_ad);
        container.removeAllViews();
        container.addView(view.getItemView());
    }

    /** The ad's own action button was pressed. */
    @Override
    public void onContentReady() {
        if (adView != null) {
            adView.executeClick();
        }
    }

    @Override
    public void onClosed() {
        finish();
    }

    @Override
    public int getScene() {
        return fromWhere;
    }

    @Override
    public void onConfirm() {
        finish();
    }
}
