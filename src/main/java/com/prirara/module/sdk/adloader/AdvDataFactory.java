/*
 * Turns a list of AdvInfo records into AdvData objects and saves the resulting list with
 * AdvStorage. buildAdvList skips records whose show count is not positive and copies the shared
 * fields. It then tries a real-time response and a text config first, and otherwise picks one
 * apply method by the numeric source type. Each apply method returns true only when the record
 * holds the data it needs, and only then is the AdvData added. Most apply methods store the loaded
 * ad object on the AdvData, set adid to the source type as text and then call the object's convert
 * with the AdvData.
 */
package com.prirara.module.sdk.adloader;

import android.content.Context;

import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.ad.config.AdTextInfo;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.cache.adv.AdvStorage;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.platform.ads.AdTypeUtils;
import com.prirara.module.sdk.platform.ads.data.AdResponse;
import com.prirara.module.sdk.platform.ads.data.AppLovinAdData;
import com.prirara.module.sdk.platform.ads.data.AppnextAdData;
import com.prirara.module.sdk.platform.ads.data.ClickAdData;
import com.prirara.module.sdk.platform.ads.data.DuAdData;
import com.prirara.module.sdk.platform.ads.data.ExtAdData;
import com.prirara.module.sdk.platform.ads.data.GenericAdData;
import com.prirara.module.sdk.platform.ads.data.HybridAdData;
import com.prirara.module.sdk.platform.ads.data.KeyedAdData;
import com.prirara.module.sdk.platform.ads.data.NativeAd2;
import com.prirara.module.sdk.platform.ads.data.NativeAdData;
import com.prirara.module.sdk.platform.ads.data.NtraceAdResponse;
import com.prirara.module.sdk.platform.ads.data.TaboolaAdResponse;
import com.prirara.module.sdk.platform.ads.data.WebAdData;
import com.prirara.module.sdk.util.ParseUtils;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.nativead.FbNativeAd;
import com.meldabex.adv.help.nativead.GpNativeAd;
import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.meldabex.adv.help.nativead.MobNativeAd;
import com.meldabex.adv.help.nativead.ParbatNativeAd;
import com.meldabex.adv.help.nativead.VkNativeAd;

import java.util.ArrayList;
import java.util.List;

public class AdvDataFactory {

    private static final String TAG = AdvDataFactory.class.getSimpleName();

    /**
     * Builds and persists the ad list for one mid, in the input order. A record whose matching
     * apply method returns false is dropped from the result. An empty input list yields an empty
     * list, and that empty list is still saved at the end.
     */
    public static List<AdvData> buildAdvList(Context context, int mid, List<AdvInfo> list) {
        List<AdvData> advList = new ArrayList<>();
        for (AdvInfo advInfo : list) {
            // Records with a show count of zero or less never produce an AdvData, so nothing below
            // runs for them.
            if (advInfo.getShowCount() > 0) {
                AdvData data = new AdvData();
                // pid is filled from the show count, so pid is always positive for kept records
                // and appears as the fourth part of the unique id.
                data.pid = advInfo.getShowCount();
                data.mid = mid;
                data.p1 = advInfo.getPackageName();
                data.p2 = advInfo.getDownloadUrl();
                data.tp = advInfo.getClickCount();
                data.sid = advInfo.getSourceType();
                data.tg = advInfo.getTotalCount();
                data.mp = advInfo.getFailedCount();
                data.drag = advInfo.getStatus();
                data.full = advInfo.getAdType();
                //备用广告源
                data.backupSid = advInfo.backupSid;
                data.backup = advInfo.backup;
                //广告配置
                data.banner = advInfo.banner;
                data.background = advInfo.background;
                //外部扩展信息
                data.setSource(advInfo.getExtraData());

                //广告直拉，uniqueId 已在内部生成
                if (applyRealTimeAd(data, advInfo)) {
                    // applyRealTimeAd has already set the unique id, and continue skips the one
                    // built at the end of the loop. A record carrying a real-time response is kept
                    // whatever its source type.
                    advList.add(data);
                    continue;
                }
                // A text config takes precedence over every source-type branch. A record with
                // textInfo is kept even when its loaded ad object or straight-off info is missing.
                if (applyTextAd(data, advInfo)) {
                    advList.add(data);
                    continue;
                }
                // For types 0 and 2 the record is kept only if advInfo.adInfo is non-null, because
                // applyStraightOff returns false on null.
                if (advInfo.getSourceType() == 0 || advInfo.getSourceType() == 2) {
                    if (applyStraightOff(data, advInfo.getSourceType(), advInfo.adInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 1
                        || advInfo.getSourceType() == 32
                        || advInfo.getSourceType() == 62) {
                    if (applyFacebookAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 46) {
                    if (applyExtAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 3
                        || advInfo.getSourceType() == 30
                        || advInfo.getSourceType() == 31
                        || advInfo.getSourceType() == 33
                        || advInfo.getSourceType() == 53) {
                    if (applyGoogleAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 7) {
                    if (applyVkAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 100) {
                    //直投广告
                    if (applyStraightOffInfo(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 15) {
                    if (applyNativeAd2(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 16) {
                    if (applyMobAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 8) {
                    if (applyKeyedAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (AdTypeUtils.isSupported(advInfo.getSourceType())) {
                    // This branch is tested after the explicit type checks above and before the
                    // ones below. Any type that AdTypeUtils.isSupported accepts therefore never
                    // reaches the later branches. Unlike every other branch, it keeps the record
                    // even without straight-off info, falling back to the source type and
                    // configured key.
                    if (applyStraightOff(data, advInfo.getSourceType(), advInfo.adInfo)) {
                        advList.add(data);
                    } else {
                        //无直投信息时使用源类型和配置的 key
                        data.adid = String.valueOf(advInfo.getSourceType());
                        data.key = advInfo.getKey();
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 27
                        || advInfo.getSourceType() == 47
                        || advInfo.getSourceType() == 56
                        || advInfo.getSourceType() == 59) {
                    // The four type values share the MoPub path. The record survives only if the
                    // loaded object is a MoPubNativeAd.
                    if (applyMoPubAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 29) {
                    if (applyParbatAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 34) {
                    if (applyNtraceAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 41
                        || advInfo.getSourceType() == 57) {
                    if (applyAppnextAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 40) {
                    if (applyDuAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 42) {
                    if (applyGenericAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 43) {
                    if (applyClickAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 54) {
                    if (applyTaboolaAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 60) {
                    if (applyHybridAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 58) {
                    if (applyAppLovinAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 55) {
                    if (applyWebAd(data, advInfo)) {
                        advList.add(data);
                    }
                } else if (advInfo.getSourceType() == 63
                        || advInfo.getSourceType() == 64) {
                    // Types 63 and 64 both need a NativeAdData. A type matched by none of the
                    // branches falls through, and its record is not added.
                    if (applyNativeAdData(data, advInfo)) {
                        advList.add(data);
                    }
                }

                // This id is also set on records that were not added, since it runs after the
                // branch chain regardless of outcome. For example, target URL "t", adid "7", mid
                // 3, pid 2 and sid 7 give "t-7-3-2-7-" followed by the current milliseconds.
                data.setUniqueId(advInfo.getTargetUrl() + "-" + data.adid + "-" + data.mid + "-" + data.pid + "-" + data.sid
                        + "-" + System.currentTimeMillis());
            }
        }
        // The whole built list is handed to storage before it is returned, so callers receive the
        // same objects that were saved.
        AdvStorage.save(context, advList);

        return advList;
    }

    /**
     * This is the one loaded-object path here that calls no convert: it only stores the object and
     * copies its key. adid becomes the source type as text, e.g. sid 8 gives "8".
     */
    private static boolean applyKeyedAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof KeyedAdData) {
            KeyedAdData keyedAdData = (KeyedAdData) baseAd;
            bOk = true;
            advData.setNativeAd(keyedAdData);
            advData.adid = String.valueOf(advData.sid);
            advData.key = keyedAdData.key;
        }
        return bOk;
    }

    /**
     * Accepts only an AdResponse as the loaded object. It copies the response's display, click and
     * impression fields into advData and marks it with hasRealTime, which no other method here
     * sets.
     */
    private static boolean applyRealTimeAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof AdResponse) {
            AdResponse realAd = (AdResponse) baseAd;
            bOk = true;
            advData.hasRealTime = true;
            advData.adid = String.valueOf(advData.sid);
            advData.title = realAd.title;
            advData.des = realAd.des;
            advData.pkg = realAd.pkg;
            advData.size = realAd.size;
            // rating and ratingScale are each parsed with a 0 fallback for text that does not
            // parse. The two results and the limit 5 are then passed to ParseUtils.clamp to get
            // the star level.
            advData.starLevel = ParseUtils.clamp(ParseUtils.parseFloat(realAd.rating, 0.f),
                    ParseUtils.parseFloat(realAd.ratingScale, 0.f), 5.f);
            advData.icon = realAd.icon;
            advData.creatives = realAd.creatives;
            // openType and parserType arrive as strings here and fall back to 0 when they cannot
            // be parsed as integers.
            advData.openType = ParseUtils.parseInt(realAd.openType, 0);
            advData.openUrl = realAd.openUrl;
            advData.parserType = ParseUtils.parseInt(realAd.parserType, 0);
            advData.btnName = realAd.btnName;
            advData.btnDesc = realAd.btnDesc;
            advData.c1 = realAd.extra1;
            advData.c2 = realAd.extra2;
            advData.c3 = realAd.extra3;
            advData.impr = realAd.impr;
            advData.impr2 = realAd.impr2;
            advData.key = realAd.key;
            // The id uses the same layout as the one built in buildAdvList, and it is set here
            // because the caller continues past that line.
            advData.setUniqueId(advInfo.getTargetUrl() + "-" + advData.adid + "-" + advData.mid + "-" + advData.pid + "-"
                    + advData.sid + "-" + System.currentTimeMillis());
        }
        return bOk;
    }

    /**
     * Returns false when textInfo is null, leaving advData unchanged. Otherwise it sets only adid,
     * title, description, button name and creatives, plus the unique id.
     */
    private static boolean applyTextAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        AdTextInfo textInfo = advInfo.textInfo;
        if (textInfo != null) {
            bOk = true;
            advData.adid = String.valueOf(advData.sid);
            advData.title = textInfo.title;
            advData.des = textInfo.des;
            advData.btnName = textInfo.btnName;
            advData.creatives = textInfo.creatives;
            advData.setUniqueId(advInfo.getTargetUrl() + "-" + advData.adid + "-" + advData.mid + "-" + advData.pid + "-"
                    + advData.sid + "-" + System.currentTimeMillis());
        }
        return bOk;
    }

    /**
     * This is the one public apply method. It returns false and leaves advData untouched when the
     * info is null. Otherwise it copies every straight-off field and returns true, so a non-null
     * info is always accepted whatever its contents.
     */
    public static boolean applyStraightOff(AdvData advData, int sourceType, AdInfo2 adInfoV7) {
        boolean bOk = true;
        if (adInfoV7 != null) {
            // hasStraightOff is set only here. Records filled by applyStraightOffInfo do not get
            // this flag.
            advData.hasStraightOff = true;
            // adid comes from the straight-off info instead of the source type, unlike the
            // loaded-object paths.
            advData.adid = adInfoV7.getAdid();
            advData.adid2 = adInfoV7.getAdid2();
            advData.title = adInfoV7.getTitle();
            advData.des = adInfoV7.getDescription();
            // The star level is kept as parsed, with a 0 fallback, and is not clamped as it is in
            // the real-time path.
            advData.starLevel = ParseUtils.parseFloat(adInfoV7.getStarLevel(), 0.f);
            advData.icon = adInfoV7.getIcon();
            advData.creatives = adInfoV7.getCreatives();
            advData.openUrl = adInfoV7.getOpenUrl();
            advData.openUrl2 = adInfoV7.getOpenUrl2();
            advData.openType = adInfoV7.getOpenType();
            advData.pkg = adInfoV7.getPackageName();
            advData.c1 = adInfoV7.getCustomOne();
            advData.c2 = adInfoV7.getCustomTwo();
            advData.c3 = adInfoV7.getCustomThree();
            advData.btnDesc = adInfoV7.getButtonDesc();
            advData.btnName = adInfoV7.getButtonName();
            advData.size = adInfoV7.getSize();
            advData.installs = adInfoV7.getInstalls();
            advData.isCache = adInfoV7.isCache();
            advData.parserType = adInfoV7.getParserType();
            advData.click_callback = adInfoV7.getClickCallback();
            advData.market_url = adInfoV7.getMarketUrl();
            advData.ctit = adInfoV7.getClickToInstallTime();
            advData.impr = adInfoV7.getImpressions();
        } else {
            bOk = false;
        }
        return bOk;
    }


    /**
     * This path serves three source types and needs an FbNativeAd. Besides the generic native
     * reference, it also stores the wrapper and its inner nativeAd on advData.
     */
    private static boolean applyFacebookAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof FbNativeAd) {
            FbNativeAd fbNativeAd = (FbNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(fbNativeAd);
            advData.adid = String.valueOf(advData.sid);
            advData.fbNativeAd = fbNativeAd;
            advData.nativeAd = fbNativeAd.nativeAd;
            // convert is called last, after the native reference, adid and typed fields are
            // already set on advData.
            fbNativeAd.convert(advData);
        }
        return bOk;
    }

    /**
     * Follows the shared pattern: an instanceof check, where instanceof is also false for null,
     * then setNativeAd, adid from sid, then convert.
     */
    private static boolean applyExtAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof ExtAdData) {
            ExtAdData extAdData = (ExtAdData) baseAd;
            bOk = true;
            advData.setNativeAd(extAdData);
            advData.adid = String.valueOf(advData.sid);
            extAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Five source types share this path. The GpNativeAd is also kept in googleAd in addition to
     * the generic native reference.
     */
    private static boolean applyGoogleAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof GpNativeAd) {
            GpNativeAd gpNativeAd = (GpNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(gpNativeAd);
            advData.adid = String.valueOf(advData.sid);
            advData.googleAd = gpNativeAd;
            gpNativeAd.convert(advData);
        }
        return bOk;
    }

    /**
     * The VkNativeAd is stored both as the generic native ad and in vkAd before convert runs.
     */
    private static boolean applyVkAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof VkNativeAd) {
            VkNativeAd vkNativeAd = (VkNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(vkNativeAd);
            advData.vkAd = vkNativeAd;
            advData.adid = String.valueOf(advData.sid);
            vkNativeAd.convert(advData);
        }
        return bOk;
    }

    /**
     * Source types 41 and 57 both arrive here, and an AppnextAdData is required.
     */
    private static boolean applyAppnextAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof AppnextAdData) {
            AppnextAdData appnextAdData = (AppnextAdData) baseAd;
            bOk = true;
            advData.setNativeAd(appnextAdData);
            advData.adid = String.valueOf(advData.sid);
            appnextAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a DuAdData. Otherwise advData keeps only the shared fields set by the caller.
     */
    private static boolean applyDuAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof DuAdData) {
            DuAdData duAdData = (DuAdData) baseAd;
            bOk = true;
            advData.setNativeAd(duAdData);
            advData.adid = String.valueOf(advData.sid);
            duAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a GenericAdData, with the same order of steps as the other convert-based paths.
     */
    private static boolean applyGenericAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof GenericAdData) {
            GenericAdData genericAdData = (GenericAdData) baseAd;
            bOk = true;
            advData.setNativeAd(genericAdData);
            advData.adid = String.valueOf(advData.sid);
            genericAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a ClickAdData.
     */
    private static boolean applyClickAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof ClickAdData) {
            ClickAdData clickAdData = (ClickAdData) baseAd;
            bOk = true;
            advData.setNativeAd(clickAdData);
            advData.adid = String.valueOf(advData.sid);
            clickAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a TaboolaAdResponse.
     */
    private static boolean applyTaboolaAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof TaboolaAdResponse) {
            TaboolaAdResponse taboolaAdResponse = (TaboolaAdResponse) baseAd;
            bOk = true;
            advData.setNativeAd(taboolaAdResponse);
            advData.adid = String.valueOf(advData.sid);
            taboolaAdResponse.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a HybridAdData.
     */
    private static boolean applyHybridAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof HybridAdData) {
            HybridAdData hybridAdData = (HybridAdData) baseAd;
            bOk = true;
            advData.setNativeAd(hybridAdData);
            advData.adid = String.valueOf(advData.sid);
            hybridAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires an AppLovinAdData.
     */
    private static boolean applyAppLovinAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof AppLovinAdData) {
            AppLovinAdData appLovinAdData = (AppLovinAdData) baseAd;
            bOk = true;
            advData.setNativeAd(appLovinAdData);
            advData.adid = String.valueOf(advData.sid);
            appLovinAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Reads advInfo.straightOffInfo rather than adInfo and copies a smaller field set than
     * applyStraightOff. It copies no cache flag, parser type, click callback, market URL, install
     * time or impressions, and it does not set hasStraightOff.
     */
    private static boolean applyStraightOffInfo(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        AdInfo2 straightOffInfo = advInfo.straightOffInfo;
        if (straightOffInfo != null) {
            bOk = true;
            advData.adid = straightOffInfo.getAdid();
            advData.adid2 = straightOffInfo.getAdid2();
            advData.title = straightOffInfo.getTitle();
            advData.des = straightOffInfo.getDescription();
            advData.starLevel = ParseUtils.parseFloat(straightOffInfo.getStarLevel(), 0.f);
            advData.icon = straightOffInfo.getIcon();
            advData.creatives = straightOffInfo.getCreatives();
            advData.openUrl = straightOffInfo.getOpenUrl();
            advData.openUrl2 = straightOffInfo.getOpenUrl2();
            // fbprUrl is filled only on this path within this class.
            advData.fbprUrl = straightOffInfo.fbprUrl;
            advData.openType = straightOffInfo.getOpenType();
            advData.pkg = straightOffInfo.getPackageName();
            advData.c1 = straightOffInfo.getCustomOne();
            advData.c2 = straightOffInfo.getCustomTwo();
            advData.c3 = straightOffInfo.getCustomThree();
            advData.btnDesc = straightOffInfo.getButtonDesc();
            advData.btnName = straightOffInfo.getButtonName();
            advData.size = straightOffInfo.getSize();
            advData.installs = straightOffInfo.getInstalls();
        }
        return bOk;
    }

    /**
     * Requires a NativeAd2 for source type 15.
     */
    private static boolean applyNativeAd2(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof NativeAd2) {
            NativeAd2 nativeAd2 = (NativeAd2) baseAd;
            bOk = true;
            advData.setNativeAd(nativeAd2);
            advData.adid = String.valueOf(advData.sid);
            nativeAd2.convert(advData);
        }
        return bOk;
    }

    /**
     * The MobNativeAd is also kept in mobAd.
     */
    private static boolean applyMobAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof MobNativeAd) {
            MobNativeAd mobNativeAd = (MobNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(mobNativeAd);
            advData.mobAd = mobNativeAd;
            advData.adid = String.valueOf(advData.sid);
            mobNativeAd.convert(advData);
        }
        return bOk;
    }

    /**
     * The MoPubNativeAd is also kept in moPubNative.
     */
    private static boolean applyMoPubAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof MoPubNativeAd) {
            MoPubNativeAd moPubNativeAd = (MoPubNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(moPubNativeAd);
            advData.moPubNative = moPubNativeAd;
            advData.adid = String.valueOf(advData.sid);
            moPubNativeAd.convert(advData);
        }
        return bOk;
    }

    /**
     * The ParbatNativeAd is also kept in parbatAd.
     */
    private static boolean applyParbatAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof ParbatNativeAd) {
            ParbatNativeAd parbatAdData = (ParbatNativeAd) baseAd;
            bOk = true;
            advData.setNativeAd(parbatAdData);
            advData.parbatAd = parbatAdData;
            advData.adid = String.valueOf(advData.sid);
            parbatAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires an NtraceAdResponse for source type 34.
     */
    private static boolean applyNtraceAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof NtraceAdResponse) {
            NtraceAdResponse ntraceAdResponse = (NtraceAdResponse) baseAd;
            bOk = true;
            advData.setNativeAd(ntraceAdResponse);
            advData.adid = String.valueOf(advData.sid);
            ntraceAdResponse.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a WebAdData for source type 55.
     */
    private static boolean applyWebAd(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof WebAdData) {
            WebAdData webAdData = (WebAdData) baseAd;
            bOk = true;
            advData.setNativeAd(webAdData);
            advData.adid = String.valueOf(advData.sid);
            webAdData.convert(advData);
        }
        return bOk;
    }

    /**
     * Requires a NativeAdData for source types 63 and 64.
     */
    private static boolean applyNativeAdData(AdvData advData, AdvInfo advInfo) {
        boolean bOk = false;
        BaseAd baseAd = advInfo.getLoadType();
        if (baseAd != null && baseAd instanceof NativeAdData) {
            NativeAdData nativeAdData = (NativeAdData) baseAd;
            bOk = true;
            advData.setNativeAd(nativeAdData);
            advData.adid = String.valueOf(advData.sid);
            nativeAdData.convert(advData);
        }
        return bOk;
    }
}
