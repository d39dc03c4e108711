/*
 * Hosts one NativeService binder for the interstitial feature, created in onCreate and shared by
 * every client that binds. onBind returns it only for an intent whose action equals
 * NativeClient.ACTION_INSET; a null intent or any other action gets null. onDestroy clears the
 * binder's pending work and its listener list before the base class cleans up.
 */
package com.prirara.module.inset;

import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.prirara.module.kit.Log;
import com.prirara.module.kit.base.BaseMagicService;

/**
 * NativeService for interstitial ad
 */

public class MagicNativeService extends BaseMagicService {

    private static final String logTag = InsetContract.logTag;

    private NativeService nativeService;

    @Override
    public void onCreate() {
        super.onCreate();
        if (DEBUG) Log.d(logTag, "onCreate");
        nativeService = new NativeService(mAppContext);
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (DEBUG) Log.d(logTag, "onBind");
        return (intent != null && TextUtils.equals(intent.getAction(), NativeClient.ACTION_INSET)) ? nativeService : null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (DEBUG) Log.d(logTag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (DEBUG) Log.d(logTag, "onDestroy");
        if (nativeService != null) {
            nativeService.onDestroy();
        }
        super.onDestroy();
    }
}
