/*
 * Gates and triggers interstitial ads for app actions. A mid is first preloaded through
 * AdCacheManager and AdvDataHelper is asked to request its data, but only after checks on new-user
 * status, a cloud switch and a daily show limit. A later show call hands the cached task's data to
 * showCardAd. Per-mid show counts live in SharedPrefs as today's date followed by a count, so they
 * restart each day. First-use flags are kept per action code.
 */
package com.qihoo.adv.interstitial;

import android.content.Context;

import com.Pinkamena;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.qihoo.adv.card.AdvFrequencyUtil;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class InterstitialAds {
    /**
     * Maps action names to the codes used in first-use preference keys. Any action passed in must
     * be a key here, because unboxing a missing value throws NullPointerException.
     */
    private static final Map<String, Integer> actionCodes;

    static {
        actionCodes = new HashMap<String, Integer>();
        actionCodes.put("ACTION_HOME_PAGE", 0);
        actionCodes.put("ACTION_SPLASH_PAGE", 10);
        actionCodes.put("ACTION_HOME_BACK", 11);
        actionCodes.put("ACTION_HOME_MAIN_FUNC", 12);
        actionCodes.put("ACTION_EDIT_RESULT", 5);
        actionCodes.put("ACTION_COLLAGE_RESULT", 6);
        actionCodes.put("ACTION_CLONE_RESULT", 7);
        actionCodes.put("ACTION_CLONE_PRO_RESULT", 13);
        actionCodes.put("ACTION_faceswap_result", 23);
        actionCodes.put("ACTION_BODY_RESULT", 9);
        actionCodes.put("ACTION_PHOTOS_SELECT_PHOTO", 14);
        actionCodes.put("ACTION_OLDIFY", 20);
        actionCodes.put("ACTION_SCAN_PICTURE", 22);
        actionCodes.put("ACTION_CAPTURE_RESULT", 24);
    }

    /**
     * Returns true when loading was started for mid 485, not when an ad was shown. When the checks
     * refuse, the callback is told false at once.
     */
    public static boolean showSplashAd(AdCallback callback) {
        int actionCode = actionCodes.get("ACTION_SPLASH_PAGE").intValue();
        boolean isAdShowed;
        if (canShowInterstitial(AppContextHolder.getContext(), 485, actionCode)) {
            AdCacheManager.getInstance().loadAdWithCallback(485, callback);
            AdvDataHelper.getInstance().beginRequestAdvGroup(485);
            isAdShowed = true;
        } else {
            if (callback != null) {
                callback.onLoadResult(false);
            }
            isAdShowed = false;
        }
        return isAdShowed;
    }

    public static boolean preloadAd(int mid) {
        AdCacheManager.getInstance().loadAd(mid);
        AdvDataHelper.getInstance().beginRequestAdvGroup(mid);
        return true;
    }

    /**
     * Only preloads; the ad appears later through showAdIfReady or showCachedAd. Mid 491 is
     * enabled by the cloud switch, whose default is 1, and every other mid by isHomeBackAdEnabled.
     * Returns true when preloading was started.
     */
    public static boolean showAdForAction(Context context, int mid, String action) {
        int actionCode = actionCodes.get(action).intValue();
        boolean ifAppCanShowAd;
        if (mid == 491) {
            if (CloudConfigManager.getIntConfig("tag_insert_ad", "main_home_func_click_ad", 1) == 0) {
                ifAppCanShowAd = false;
            } else {
                ifAppCanShowAd = true;
            }
        } else {
            ifAppCanShowAd = AdvFrequencyUtil.isHomeBackAdEnabled(mid);
        }
        if (!ifAppCanShowAd) {
            return ifAppCanShowAd;
        }
        if (canShowInterstitial(context.getApplicationContext(), mid, actionCode)) {
            return preloadAd(mid);
        }
        return false;
    }

    public static boolean showCachedAd(int mid) {
        return AdCacheManager.getInstance().takeReadyAd(mid);
    }

    /**
     * For the four listed mids the limits are checked again and peekReadyAd leaves the entry in
     * the map. For 491 the action is always ACTION_HOME_MAIN_FUNC, whatever is passed. Other mids
     * go to showCachedAd, which removes the entry.
     */
    public static boolean showAdIfReady(int mid, String action) {
        if (mid == 491 || mid == 492 || mid == 347 || mid == 818) {
            if (mid == 491) {
                boolean ifAppCanShowAd;
                action = "ACTION_HOME_MAIN_FUNC";
                if (CloudConfigManager.getIntConfig("tag_insert_ad", "main_home_func_click_ad", 1) == 0) {
                    ifAppCanShowAd = false;
                } else {
                    ifAppCanShowAd = true;
                }
                if (!ifAppCanShowAd) {
                    return false;
                }
            }
            if (!canShowInterstitial(AppContextHolder.getContext(), mid, actionCodes.get(action).intValue())) {
                return false;
            }
            return AdCacheManager.getInstance().peekReadyAd(mid);
        }
        return showCachedAd(mid);
    }

    public static boolean discardAd(int mid) {
        return AdCacheManager.getInstance().removeAd(mid);
    }

    public static boolean showAd(Context context, AdvData data) {
        return showCardAd(context, true, data);
    }

    public static boolean showCardAd(Context context, boolean record, final AdvData data) {
        if (data == null) {
            return false;
        }
        // New users and mids with the switch off get nothing, even when a cached task asks to
        // show.
        if (AdvFrequencyUtil.isNewUser(data.mid) || !AdvFrequencyUtil.isHomeBackAdEnabled(data.mid)) {
            return false;
        }
        // A null or inactive view means no ad, and no show is recorded.
        IContract.IAdvView<AdvData, AdvCardConfig> adView = MagicAds.getAdCardView(context, data, null, null);
        if (adView == null || !adView.isActiveAd()) {
            return false;
        }
        // Display and click are reported through AdvReportHelper with the same data.
        adView.addAdListener(new AdListener() {
            @Override
            public void onAdDisplayed() {
                super.onAdDisplayed();
                AdvReportHelper.reportAdvShow(context, data);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                AdvReportHelper.reportAdvClick(context, data);
            }
        });
        Pinkamena.DianePie();
        // With record false the show is not counted against the daily limit.
        if (record) {
            markAdShown(context, data.mid);
        }
        return true;
    }

    public static void markAdShown(Context context, int mid) {
        AdvFrequencyUtil.recordInsertAdShown(mid);
        recordShow(context, mid);
    }

    /**
     * Returns false for new users. On the first use of an action with the first-time switch off,
     * the flag is stored as false and false is returned, so the next request for that action
     * reaches the daily limit check. That limit defaults to two shows per mid.
     */
    private static boolean canShowInterstitial(Context context, int mid, int actionCode) {
        boolean canShow = false;
        if (!AdvFrequencyUtil.isNewUser(mid)) {
            // On the first use of an action the ad is skipped unless the cloud config allows it
            if (isFirstUse(context, actionCode) && !isFirstTimeShowEnabled()) {
                SharedPrefs.putBoolean(context, "sp_key_inter_first_use_" + actionCode, false);
            } else if (isUnderShowLimit(context, mid, 2)) {
                canShow = true;
            }
        }
        return canShow;
    }

    private static boolean isFirstUse(Context context, int actionCode) {
        if (SharedPrefs.getBoolean(context, "sp_key_inter_first_use_" + actionCode, true)) {
            return true;
        }
        return false;
    }

    private static boolean isFirstTimeShowEnabled() {
        if (CloudConfigManager.getIntConfig("tag_insert_ad", "first_time_show_ad", 0) == 1) {
            return true;
        }
        return false;
    }

    private static boolean isUnderShowLimit(Context context, int mid, int defMax) {
        return getTodayShowCount(context, mid) < getMaxTimes(mid, defMax);
    }

    // The show count is stored as the date (yyyyMMdd) followed by the number of shows on that day
    private static void recordShow(Context context, int mid) {
        SharedPrefs.putLong(context, "sp_key_inter_show_time_" + mid, System.currentTimeMillis());
        // The count is read before the new string is written, so a record of today followed by 1
        // becomes today followed by 2. A record from another day reads as 0 and becomes 1.
        int numShow = getTodayShowCount(context, mid);
        SharedPrefs.putString(context, "sp_key_inter_show_num_" + mid, getTodayDate() + (numShow + 1));
    }

    private static int getTodayShowCount(Context context, int mid) {
        int i = 0;
        try {
            String recordStr = SharedPrefs.getString(context, "sp_key_inter_show_num_" + mid, "");
            String sToday = getTodayDate();
            // A record not starting with today's date counts as 0. An unparsable suffix throws and
            // is caught as 0.
            if (recordStr.startsWith(sToday)) {
                i = Integer.valueOf(recordStr.substring(sToday.length())).intValue();
            }
            return i;
        } catch (Throwable th) {
            return 0;
        }
    }

    private static int getMaxTimes(int mid, int i_DefMax) {
        try {
            // Reads max_times from the object "mid_<mid>" inside the JSON config. A missing object
            // makes optJSONObject return null, and the resulting exception falls back to i_DefMax,
            // as a parse error on the empty default does. Example: {"mid_491":{"max_times":3}}
            // gives 3 for 491 and the default for other mids.
            return new JSONObject(CloudConfigManager.getStringConfig("tag_insert_ad", "key_insert_switch", "")).optJSONObject("mid_" + mid).optInt("max_times", i_DefMax);
        } catch (Throwable th) {
            return i_DefMax;
        }
    }

    private static String getTodayDate() {
        // Locale.US makes the written prefix and the compared prefix use the same digits whatever
        // the device locale.
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }
}
