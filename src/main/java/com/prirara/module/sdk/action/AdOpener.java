package com.prirara.module.sdk.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.ad.manager.ReferrerUtils;
import com.prirara.module.sdk.util.PackageHelper;

/**
 * Opens the target of a clicked ad: its market link in the store app, or its url in the browser.
 */
public class AdOpener {
    public static void open(Context context, AdvData data) {
        String url = !TextUtils.isEmpty(data.market_url) ? data.market_url : data.openUrl;
        if (TextUtils.isEmpty(url) && !TextUtils.isEmpty(data.pkg)) {
            url = "market://details?id=" + data.pkg;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ReferrerUtils.isMarketUrl(url) && PackageHelper.isGooglePlayInstalled(context)) {
            intent.setPackage("com.android.vending");
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
