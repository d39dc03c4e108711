package com.mopub.mobileads.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mopub.common.ClientMetadata;
import com.mopub.mobileads.WebViewAdUrlGenerator;
import com.mopub.mraid.MraidNativeCommandHandler;
import com.mopub.network.Networking;
import com.mopub.network.PlayServicesUrlRewriter;

import java.util.Locale;

import org.json.JSONObject;

/***************
 * This class contains the methods used to build an actual ad request url
 * on the device and package it together with device information.
 **************/
public class BannerRequestCatcher {

    /**
     * Prefers the trimmed language of the configuration locale, and falls back to the default
     * locale when that is null or blank.
     */
    private static String getLanguageCode(Context context){
        String languageCode = Locale.getDefault().getLanguage();
        final Locale locale = context.getResources().getConfiguration().locale;
        if (locale != null && !locale.getLanguage().trim().isEmpty()) {
            languageCode = locale.getLanguage().trim();
        }
        return languageCode;
    }

    //Build the ad request url for a placeholder ad unit, rewritten with the device id
    private static String getUrl(Context context){
        final ClientMetadata clientMetadata = ClientMetadata.getInstance(context);
        final PlayServicesUrlRewriter playServicesUrlRewriter;
        playServicesUrlRewriter = new PlayServicesUrlRewriter(clientMetadata.getDeviceId(), context);
        WebViewAdUrlGenerator urlGenerator = new WebViewAdUrlGenerator(context, MraidNativeCommandHandler.isStorePictureSupported(context));
        // The ad unit id is a fixed placeholder, so the url carries device and app parameters
        // rather than a real unit.
        final String originalUrl = urlGenerator.withAdUnitId("deadbeaf").generateUrlString("ads.mopub.com");
        return playServicesUrlRewriter.rewriteUrl(originalUrl);
    }

    //Package the information into a json object; returns null if anything fails
    public static JSONObject catchRequest(Context context) {
        final JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("url", getUrl(context));
            jsonObject.put("ua", Networking.getUserAgent(context));
            String languageCode = getLanguageCode(context);
            if (languageCode == null) {
                languageCode = "";
            }
            jsonObject.put("l",languageCode);
            try {
                // "tvc" is the version code of the package named here. It is "-1" when that
                // package is not installed and absent if the lookup returns null.
                PackageInfo info = context.getPackageManager().getPackageInfo("com.twitter.android", 0);
                if (info != null) {
                    jsonObject.put("tvc",Integer.toString(info.versionCode));
                }
            } catch (PackageManager.NameNotFoundException e) {
                jsonObject.put("tvc","-1");
            }
        } catch (Exception e) {
            return null;
        }
        return jsonObject;
    }
}
