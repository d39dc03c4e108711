package com.prirara.module.sdk.keep;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.prirara.module.kit.tools.IntentExtra;
import com.prirara.module.sdk.view.background.BannerData;
import com.prirara.module.sdk.banner.EventDispatcher;
import com.prirara.module.sdk.ad.manager.ConfigResponse;
import com.prirara.module.sdk.data.config.ConfigHandler;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time. The service stops
 * itself once the queue is empty.
 */
public class MagicIntentService extends IntentService {

    public static final String ACTION_INTERCEPT = "com.prirara.module.sdk.ACTION_INTERCEPT";
    public static final String ACTION_BANNER = "com.prirara.module.sdk.ACTION_BANNER";
    public static final String ACTION_CONFIG = "com.prirara.module.sdk.ACTION_CONFIG";
    public static final String EXTRA_DATA = "extra_data";

    public Context mAppContext;

    public MagicIntentService() {
        super("magic-intent-service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // mAppContext is null until onCreate has run.
        this.mAppContext = getApplicationContext();
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ACTION_INTERCEPT)) {
                ConfigResponse response = (ConfigResponse) IntentExtra.getSerializableExtra(intent, EXTRA_DATA);
            } else if (TextUtils.equals(action, ACTION_BANNER)) {
                // The banner path runs only when the MoPubView class can be loaded. Throwable also
                // covers ClassNotFoundException and linkage errors.
                try {
                    Class<?> cls = Class.forName("com.mopub.mobileads.MoPubView");
                    if (cls != null) {
                        BannerData bannerData = (BannerData) IntentExtra.getSerializableExtra(intent, EXTRA_DATA);
                        if (bannerData != null) {
                            EventDispatcher.getInstance().init(bannerData);
                        }
                    }
                } catch (Throwable e) {
                }
            } else if (TextUtils.equals(action, ACTION_CONFIG)) {
                // A missing extra reaches ConfigHandler as an empty string, not null.
                String result = IntentExtra.getStringExtra(intent, EXTRA_DATA, "");
                new ConfigHandler().handle(result);
            }
        }
    }
}
