package com.prirara.module.kit.base;

import android.app.Service;
import android.content.Context;

import com.prirara.module.kit.Log;

/**
 * Base service of the ad module: keeps the application context.
 */
public abstract class BaseMagicService extends Service {
    protected static final boolean DEBUG = Log.DEBUG;
    protected Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
    }
}
