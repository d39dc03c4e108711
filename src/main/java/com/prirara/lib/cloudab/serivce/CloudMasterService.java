/*
 * IntentService that calls CloudRequester.requestData on its worker thread, but only when more
 * than AppEnv.getRequestInterval() seconds have passed since the time stored under
 * last_request_time in CloudPrefs.
 */
package com.prirara.lib.cloudab.serivce;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.prirara.lib.cloudab.AppEnv;
import com.prirara.lib.cloudab.CloudPrefs;
import com.prirara.lib.cloudab.CloudRequester;

public class CloudMasterService extends IntentService {

    private static final boolean debugEnabled = AppEnv.isDebug();

    public CloudMasterService() {
        super("ClientHttpUtils");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (debugEnabled) Log.i("ClientHttpUtils", "Master Process to request data");
        long lastRequestTime = CloudPrefs.getLong("last_request_time");
        long currentTime = System.currentTimeMillis();
        // abs treats a stored time in the future the same as one equally far in the past. Example:
        // interval 3600 with the last request 1000 ms ago skips the request.
        long deltaTime = Math.abs(currentTime - lastRequestTime);
        if (deltaTime > AppEnv.getRequestInterval() * 1000L) {
            CloudRequester.requestData();
        } else {
            if (debugEnabled)
                Log.i("ClientHttpUtils", "less than " + AppEnv.getRequestInterval() + " seconds, Not request");
        }
    }
}
