// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.common;

import android.content.Context;
import android.provider.Settings;

public class ClientMetadata {
    private static ClientMetadata instance;
    private final String deviceId;

    private ClientMetadata(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        deviceId = "sha:" + (androidId == null ? "" : androidId);
    }

    public static synchronized ClientMetadata getInstance(Context context) {
        if (instance == null) {
            instance = new ClientMetadata(context.getApplicationContext());
        }
        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
