package com.qihoo360.mobilesafe.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/** Intents to the system's screens. */
public class IntentUtils {
    /** The system's details screen of the package (its permissions, storage...). */
    public static Intent getAppSettingsIntent(String packageName) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
