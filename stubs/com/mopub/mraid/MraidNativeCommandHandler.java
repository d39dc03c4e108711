// Stand-in for the MoPub SDK: only the members this app calls; no network ad is requested or shown.
package com.mopub.mraid;

import android.content.Context;
import android.content.pm.PackageManager;

public class MraidNativeCommandHandler {
    public static boolean isStorePictureSupported(Context context) {
        return context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
