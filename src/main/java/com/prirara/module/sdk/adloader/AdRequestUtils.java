/*
 * Builds the identity and device strings that go with ad requests. buildRequestParams joins app,
 * device and channel fields with "|" in a fixed order. buildDeviceQuery builds a URL query of
 * device, network, storage and install details. getVersionTag joins the app version name and code
 * with a fixed number. hasSocialAppInstalled feeds the fb flag in the query.
 */
package com.prirara.module.sdk.adloader;

import android.content.Context;
import android.os.Build;

import com.prirara.module.kit.tools.NetworkUtils;
import com.prirara.module.sdk.ad.policy.ConfigManager;
import com.prirara.module.sdk.util.DeviceUtils;
import com.prirara.module.sdk.util.IdentityUtils;
import com.prirara.module.sdk.util.PackageHelper;
import com.prirara.module.sdk.util.StorageUtils;
import com.prirara.module.sdk.util.common.HashUtils;
import com.prirara.module.sdk.util.common.PrefUtils;
import com.meldabex.adv.help.init.MagicSdk;

import java.net.URLEncoder;

public class AdRequestUtils {

    private static final String TAG = AdRequestUtils.class.getSimpleName();

    /**
     * Fields are positional, so adding or reordering one moves every later field. The device id is
     * hashed, the Android id is sent as is, and a missing gaid gives an empty field.
     */
    public static String buildRequestParams(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(MagicSdk.getInstance().getMagicAppId());
        sb.append("|");
        sb.append(MagicSdk.getInstance().getMagicAppKey());
        sb.append("|");
        sb.append(MagicSdk.getVersionCode(context));
        sb.append("|");
        sb.append(DeviceUtils.getLanguage());
        sb.append("|");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("|");
        sb.append(HashUtils.hash(IdentityUtils.getDeviceId(context)));
        sb.append("|");
        sb.append(DeviceUtils.getAndroidId(context));
        sb.append("|");
        sb.append(PrefUtils.get(context, "gaid", ""));
        sb.append("|");
        sb.append(MagicSdk.getInstance().getActiveCid());
        sb.append("|");
        sb.append(MagicSdk.getInstance().getCid());
        sb.append("|");
        sb.append(MagicSdk.getInstance().getSubCid());
        sb.append("|");
        // The same fixed 59 is appended in getVersionTag.
        sb.append(59);
        sb.append("|");
        sb.append(ConfigManager.getInstance().getVersionParam());
        return sb.toString();
    }

    /**
     * 带设备信息的 query 请求
     */
    public static String buildDeviceQuery(Context context) {
        StringBuilder sb = new StringBuilder();
        final String gp = PackageHelper.isGooglePlayInstalled(context) ? "yes" : "no";
        final String fb = (hasSocialAppInstalled(context)) ? "yes" : "no";
        sb.append("gp=" + gp).append("&fb=" + fb).append("&net=" + NetworkUtils.getNetWorkType(context))
                .append("&dv=" + URLEncoder.encode(Build.MODEL)).append("&os=" + URLEncoder.encode(Build.VERSION.RELEASE))
                .append("&br=" + Build.BRAND).append("&rl=" + DeviceUtils.getScreenWidth(context) + "*" + DeviceUtils.getScreenHeight(context))
                .append("&op=" + URLEncoder.encode(DeviceUtils.getOperator(context)))
                .append("&av=" + MagicSdk.getVersionName(context))
                .append("&ts=" + (StorageUtils.getTotalSize(context) / 1024L / 1024L))
                .append("&fs=" + (StorageUtils.getFreeSize(context) / 1024L / 1024L))
                .append("&pw=" + MagicSdk.getPowerPercent())
                .append("&fit=" + MagicSdk.getFirstInstallTime(context))
                .append("&lut=" + MagicSdk.getLastUpdateTime(context))
                .append("&id=").append(URLEncoder.encode(MagicSdk.getPackageName(context)));
        return sb.toString();
    }

    /**
     * Returns true if any one of the three listed packages is installed.
     */
    public static boolean hasSocialAppInstalled(Context context) {
        final boolean katana = PackageHelper.isInstalled(context, "com.facebook.katana");
        final boolean lite = PackageHelper.isInstalled(context, "com.facebook.lite");
        final boolean ins = PackageHelper.isInstalled(context, "com.instagram.android");
        return katana || lite || ins ? true : false;
    }

    /**
     * 获取版本 TAG
     */
    public static String getVersionTag(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(MagicSdk.getVersionName(context)).append(".")
                .append(MagicSdk.getVersionCode(context)).append(".")
                .append(59);
        return sb.toString();
    }
}
