package com.prirara.module.sdk.adconfig;

/**
 * Banner size codes of the ad config (a slot's click count) as network sizes: 1 small banner,
 * 2 large banner, anything else a medium rectangle.
 */
public class AdSizeUtil {
    public static com.google.android.gms.ads.AdSize toAdMobSize(int code) {
        switch (code) {
            case 1:
                return new com.google.android.gms.ads.AdSize(320, 50);
            case 2:
                return new com.google.android.gms.ads.AdSize(320, 100);
            default:
                return com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE;
        }
    }

    public static com.facebook.ads.AdSize toFacebookSize(int code) {
        switch (code) {
            case 1:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            case 2:
                return com.facebook.ads.AdSize.BANNER_HEIGHT_90;
            default:
                return com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        }
    }
}
