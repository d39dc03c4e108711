/*
 * Turns AdMob native app-install and content ads into a GpNativeAd for the package listener. The
 * constructor reports the request and starts the timer. Whichever load callback fires copies
 * headline, body, call-to-action, icon and first image URLs into the shared adData and tags it
 * with a type. App-install ads also get a MediaView and a package name, which is read by
 * reflection from the SDK's internal tracking JSON. Failures forward AdMob's error code along with
 * the elapsed milliseconds.
 */
package com.prirara.module.sdk.ad.listener;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.meldabex.adv.help.nativead.GpNativeAd;

import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobNativeAdapter extends AdListener implements NativeAppInstallAd.OnAppInstallAdLoadedListener,
        NativeContentAd.OnContentAdLoadedListener, AdAdapter {

    private final Context context;
    private final AdConfig<BaseAd> config;
    private final SlotConfig source;
    private final long startTime;

    private GpNativeAd adData = new GpNativeAd();

    public AdmobNativeAdapter(Context context, AdConfig<BaseAd> config) {
        this.context = context;
        this.config = config;
        this.source = config.getSource();
        this.startTime = System.currentTimeMillis();

        if (config.getListener() != null) config.getListener().onAdRequested(context, config);
    }

    @Override
    public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = source.getSelectedValue();
        adData.nativeAd = appInstallAd;
        adData.mediaView = new MediaView(context);
        adData.title = appInstallAd.getHeadline().toString();
        adData.desc = appInstallAd.getBody().toString();
        adData.btnName = appInstallAd.getCallToAction().toString();
        adData.icon = getImageUrl(appInstallAd.getIcon());
        adData.creatives = getImagesUrl(appInstallAd.getImages());
        // Type 1 marks an app-install ad, and onContentAdLoaded uses 2. Only this path creates a
        // MediaView, looks up a package name and sets source.minCount to 1.
        adData.type = 1;
        adData.pkg = getPackageName(appInstallAd);
        source.minCount = 1;

        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onContentAdLoaded(NativeContentAd contentAd) {
        adData.responseTime = System.currentTimeMillis();
        adData.key = source.getSelectedValue();
        // Content ads set no mediaView and no pkg, so those fields keep whatever an earlier load
        // left in the reused adData.
        adData.nativeAd = contentAd;
        adData.title = contentAd.getHeadline().toString();
        adData.desc = contentAd.getBody().toString();
        adData.btnName = contentAd.getCallToAction().toString();
        // Content ads take their icon from the logo image rather than an icon asset.
        adData.icon = getImageUrl(contentAd.getLogo());
        adData.creatives = getImagesUrl(contentAd.getImages());
        adData.type = 2;

        if (config.getListener() != null) {
            config.getListener().onAdLoaded(context, config, adData, System.currentTimeMillis() - startTime);
        }
    }

    @Override
    public void onAdFailedToLoad(int i) {
        if (config.getListener() != null) {
            config.getListener().onAdLoadFailed(context, config, i, System.currentTimeMillis() - startTime);
        }
    }

    /**
     * Returns null when either the image or its URI is missing.
     */
    private static String getImageUrl(NativeAd.Image image) {
        if (image != null) {
            Uri uri = image.getUri();
            if (uri != null) return uri.toString();
        }
        return null;
    }

    /**
     * Uses only the first image in the list. It returns an empty string, not null, when the list
     * is null or empty or the first entry has no URI.
     */
    private static String getImagesUrl(List<NativeAd.Image> images) {
        if (images != null && images.size() > 0) {
            NativeAd.Image image = images.get(0);
            if (image != null) {
                Uri uri = image.getUri();
                if (uri != null) return uri.toString();
            }
        }
        return "";
    }

    // Reads the ad's internal tracking JSON through its private SDK fields
    private static String getPackageName(NativeAd ad) {
        // Each step reads one private field from the object found in the step before. Any missing
        // field, null link or access error ends in the catch, and the method returns "".
        try {

            Field hInfo = ad.getClass().getDeclaredField("zzbhg");
            hInfo.setAccessible(true);
            Object h = hInfo.get(ad);

            Field zInfo = h.getClass().getDeclaredField("zzahn");
            zInfo.setAccessible(true);
            Object zValue = zInfo.get(h);

            Field lInfo = zValue.getClass().getDeclaredField("l");
            lInfo.setAccessible(true);
            Object lValue = lInfo.get(zValue);

            Field gInfo = lValue.getClass().getDeclaredField("g");
            gInfo.setAccessible(true);
            Object gValue = gInfo.get(lValue);
            String info = gValue.toString();

            return parseTrackingId(info);

        } catch (Throwable ignored) {
        }

        return "";
    }

    private static String parseTrackingId(String info) {
        String pkg = "";

        try {
            JSONObject json = new JSONObject(info);
            JSONObject urlAction = json.getJSONObject("tracking_urls_and_actions");
            JSONArray clickActions = urlAction.getJSONArray("click_actions");
            JSONObject act = clickActions.getJSONObject(0);
            Uri uri = Uri.parse(act.optString("url"));
            pkg = uri.getQueryParameter("id");
        } catch (Throwable ignored) {
        }

        return pkg;
    }
}
