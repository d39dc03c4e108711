package com.prirara.module.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class UrlLauncher {
    /** Opens the url in the app named by pkg, or in any app that takes it when pkg is empty. */
    public static void open(Context context, String pkg, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
