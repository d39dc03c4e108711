/*
 * IntentService that runs CloudUiUpdater.updateUi on its worker thread, off the main thread, once
 * per intent received, handling intents one at a time.
 */
package com.prirara.lib.cloudab.serivce;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.prirara.lib.cloudab.AppEnv;
import com.prirara.lib.cloudab.CloudUiUpdater;

public class CloudUIService extends IntentService {

    private static final boolean debugEnabled = AppEnv.isDebug();

    public CloudUIService() {
        super("ClientHttpUtils");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (debugEnabled) Log.i("ClientHttpUtils", "更新 UI Process");
        CloudUiUpdater.updateUi();
    }
}
