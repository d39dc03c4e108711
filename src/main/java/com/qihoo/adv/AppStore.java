package com.qihoo.adv;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens an app's page in the Play Store, or on the Play web site when the store app is missing.
 */
public class AppStore {
    public static void openMarket(Context context, String packageName, String referrer) {
        String query = "details?id=" + packageName + (TextUtils.isEmpty(referrer) ? "" : "&referrer=" + Uri.encode(referrer));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query))
                .setPackage("com.android.vending").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(market);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/" + query))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
