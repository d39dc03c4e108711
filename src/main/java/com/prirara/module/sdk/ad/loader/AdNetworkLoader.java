/*
 * Holds the static per-network load routines that AdLoadDispatcher calls, plus a few checks used
 * before loading. Each loader builds the network's own ad object from the slot's selected value
 * and attaches a listener adapter wrapping the AdConfig callback, so results reach the dispatcher
 * only through that adapter. Some loaders also take sizes, counts or filters from other slot
 * fields such as sortOrder, position, clickCount and showCount. Several loaders wrap their whole
 * body in a catch of Throwable that does nothing, so a setup exception there is dropped and never
 * reaches the callback. startAdTask serves slots described by an AdRecord instead of a fixed
 * network.
 */
package com.prirara.module.sdk.ad.loader;

import android.content.Context;

import com.Pinkamena;
import com.adtiming.ad.nativead.NativeAdLoader;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.appnext.ads.interstitial.Interstitial;
import com.appnext.nativeads.NativeAdRequest;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAdsManager;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdNative;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.intowow.sdk.DisplayAd;
import com.prirara.module.sdk.R;
import com.prirara.module.sdk.core.ad.BaseAd;
import com.prirara.module.sdk.base.AdManagerBase;
import com.prirara.module.sdk.config.placement.AdPlacementUtil;
import com.prirara.module.sdk.data.model.AdRecord;
import com.prirara.module.sdk.adconfig.AdSizeUtil;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.ad.listener.AdAdapter;
import com.prirara.module.sdk.ad.listener.AdConfig;
import com.prirara.module.sdk.ad.listener.AdmobBannerAdapter;
import com.prirara.module.sdk.ad.listener.AdmobNativeAdapter;
import com.prirara.module.sdk.ad.listener.MobvistaNativeAdapter;
import com.prirara.module.sdk.ad.listener.ParbatNativeAdapter;
import com.prirara.module.sdk.ad.listener.NtraceNativeAdapter;
import com.prirara.module.sdk.ad.listener.NetworkAdRequest;
import com.prirara.module.sdk.ad.listener.TaboolaNativeAdapter;
import com.prirara.module.sdk.ad.listener.MyTargetNativeAdapter;
import com.prirara.module.sdk.ad.listener.GpInterstitialAdListener;
import com.prirara.module.sdk.ad.listener.GpNativeExpressAdListener;
import com.prirara.module.sdk.ad.listener.GpRewardedVideoAdListener;
import com.prirara.module.sdk.ad.listener.HtmlAdLoader;
import com.prirara.module.sdk.ad.listener.WebViewAdListener;
import com.prirara.module.sdk.ad.listener.AdTimingNativeAdListener;
import com.prirara.module.sdk.ad.listener.AdTimingInterstitialAdListener;
import com.prirara.module.sdk.ad.listener.AppnextNativeAdListener;
import com.prirara.module.sdk.ad.listener.AppnextInterstitialAdListener;
import com.prirara.module.sdk.ad.listener.AppLovinAdListener;
import com.prirara.module.sdk.ad.listener.DuAdCallback;
import com.prirara.module.sdk.ad.listener.FbNativeAdListener;
import com.prirara.module.sdk.ad.listener.FbInterstitialAdListener;
import com.prirara.module.sdk.ad.listener.FacebookNativeListener;
import com.prirara.module.sdk.ad.listener.FlurryListener;
import com.prirara.module.sdk.ad.listener.InneractiveListener;
import com.prirara.module.sdk.ad.listener.DisplayAdHostListener;
import com.prirara.module.sdk.ad.listener.MntNativeListener;
import com.prirara.module.sdk.ad.listener.MobPowerListener;
import com.prirara.module.sdk.ad.listener.MoPubBannerListener;
import com.prirara.module.sdk.ad.listener.MoPubInterstitialListener;
import com.prirara.module.sdk.ad.listener.MoPubNativeListener;
import com.qihoo360.mobilesafe.util.ScreenUtil;
import com.mnt.Ad;
import com.mnt.MntAdType;
import com.mnt.MntBuild;
import com.mnt.MntLib;
import com.mobpower.nativeads.api.NativeAds;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;
import com.my.target.nativeads.NativeAd;
import com.ntracecloud.multi.enter.PNativeAd;
import com.parbat.ads.core.CTImageRatioType;
import com.parbat.ads.core.CTService;
import com.taboola.android.TaboolaWidget;

import java.util.EnumSet;
import java.util.Map;

/**
 * 广告加载，与实际广告网络交互
 */
public class AdNetworkLoader implements AdAdapter {

    /**
     * A slot that carries settings may always load, since it goes to the generic request path.
     * Otherwise AdPlacementUtil decides from the medium and the slot's scene id.
     */
    public static boolean canLoad(int medium, SlotConfig slot) {
        return slot.settings != null || isPlacementValid(medium, slot.getSceneId());
    }

    public static boolean isPlacementValid(int medium, int sceneId) {
        return AdPlacementUtil.isValid(medium, sceneId);
    }

    /**
     * The slot argument is not consulted; every slot gets the one AdLoadDispatcher instance.
     */
    public static AdManagerBase getDispatcher(SlotConfig slot) {
        return AdLoadDispatcher.getInstance();
    }

    /**
     * Only types 20, 24, 25 and 28 count as rewarded; every other value, including negatives and
     * 0, gives false.
     */
    public static boolean isRewardedType(int type) {
        boolean result = false;
        switch (type) {
            case 20:
            case 24:
            case 25:
            case 28:
                result = true;
                break;
        }
        return result;
    }

    /**
     * 加载facebook原生广告
     */
    static void loadFacebookNative(Context context, SlotConfig slot, AdConfig<BaseAd> callback) {
        // The Facebook NativeAdsManager takes the slot's selected value as the placement id and
        // slot.position as the number of ads to request.
        NativeAdsManager nativeAdsManager = new NativeAdsManager(context, slot.getSelectedValue(), slot.position);
        nativeAdsManager.disableAutoRefresh(); // 禁止自动刷新缓存
        // The listener is given the manager itself, so it can read the loaded ads from it when the
        // load completes.
        nativeAdsManager.setListener(new FacebookNativeListener(context, nativeAdsManager, callback));
        Pinkamena.DianePie();
    }

    static void loadFacebookInterstitial(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            InterstitialAd interstitialAd = new InterstitialAd(context, slot.getSelectedValue());
            interstitialAd.setAdListener(new FbInterstitialAdListener(context, interstitialAd, callback));
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadFacebookBanner(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            // clickCount is reused as a size code here; AdSizeUtil maps it to a Facebook AdSize.
            AdSize adSize = AdSizeUtil.toFacebookSize(slot.getClickCount());
            AdView adView = new AdView(context, slot.getSelectedValue(), adSize);
            adView.setAdListener(new FbNativeAdListener(context, adView, callback));
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    /**
     * 加载admob原生广告
     */
    static void loadAdMobNative(Context context, SlotConfig slot, AdConfig<BaseAd> callback) {
        // One adapter serves as the content-ad listener, the app-install listener and the general
        // ad listener.
        AdmobNativeAdapter adapter = new AdmobNativeAdapter(context, callback);
        AdLoader.Builder builder = new AdLoader.Builder(context, slot.getSelectedValue());

        // Native video ads are asked to start muted.
        VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        NativeAdOptions adOptions2 = new NativeAdOptions.Builder().build();
        builder.withNativeAdOptions(adOptions2);

        // sortOrder picks the formats: 0 registers both content and app-install ads, 1 only
        // content and 2 only app install. Any other value registers neither format, though the
        // general listener is still attached.
        if (slot.sortOrder == 0 || slot.sortOrder == 1) {
            builder.forContentAd(adapter);
        }
        if (slot.sortOrder == 0 || slot.sortOrder == 2) {
            builder.forAppInstallAd(adapter);
        }
        builder.withAdListener(adapter);
        builder.build();

        AdRequest.Builder request = new AdRequest.Builder();
        request.build();
        Pinkamena.DianePie();
    }

    static void loadAdMobBanner(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            // Usable width in dp is the screen width converted from pixels minus showCount, the
            // same calculation used by the native express loader.
            int screenWidth = ScreenUtil.pxToDp(context, ScreenUtil.getScreenWidth(context));
            int width = screenWidth - slot.getShowCount();
            com.google.android.gms.ads.AdSize adSize = AdSizeUtil.toAdMobSize(slot.getClickCount()); // "clickCount" 代表广告位大小标识
            com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(context);
            adView.setAdSize(adSize);
            adView.setAdUnitId(slot.getSelectedValue());
            AdmobBannerAdapter adapter = new AdmobBannerAdapter(context, adView, callback);
            adView.setAdListener(adapter);

            AdRequest.Builder adRequest = new AdRequest.Builder();
            adRequest.build();
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadAdMobInterstitial(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            // MobileAds is initialised on every call, and setAppVolume(0) mutes the audio of ads
            // played through the SDK.
            MobileAds.initialize(context);
            MobileAds.setAppVolume(0);
            final com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
            interstitialAd.setAdUnitId(slot.getSelectedValue());
            interstitialAd.setAdListener(new GpInterstitialAdListener(context, interstitialAd, callback));

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            requestBuilder.build();
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadAdMobNativeExpress(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            int screenWidth = ScreenUtil.pxToDp(context, ScreenUtil.getScreenWidth(context));
            int width = screenWidth - slot.getShowCount();
            // The express ad fills the width left after showCount, with height in a 320:360 ratio
            // using integer division. Example: a 360 dp screen with showCount 16 gives width 344
            // and height 344*320/360 = 305.
            com.google.android.gms.ads.AdSize expressSize = new com.google.android.gms.ads.AdSize(width, width * 320 / 360);
            NativeExpressAdView nativeExpressAdView = new NativeExpressAdView(context);
            nativeExpressAdView.setAdSize(expressSize);
            nativeExpressAdView.setAdUnitId(slot.getSelectedValue());
            nativeExpressAdView.setAdListener(new GpNativeExpressAdListener(context, nativeExpressAdView, callback));

            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            requestBuilder.build();
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadAdMobRewarded(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            MobileAds.initialize(context);
            MobileAds.setAppVolume(0);
            // The rewarded video object is the shared instance MobileAds keeps, so setting a
            // listener here replaces any listener set on it before.
            final RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new GpRewardedVideoAdListener(context, rewardedVideoAd, callback));

            String adUnitId = slot.getSelectedValue();
            AdRequest.Builder requestBuilder = new AdRequest.Builder();
            requestBuilder.build();
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadMyTarget(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // myTarget needs a numeric slot id. If the selected value does not parse as an int, the
        // exception is swallowed, no ad object is created and the callback is never called.
        Integer integer = null;
        try {
            integer = Integer.parseInt(slot.getSelectedValue());
        } catch (NumberFormatException e) {
        }
        if (integer != null) {
            NativeAd nativeAd = new NativeAd(integer, context);
            nativeAd.setListener(new MyTargetNativeAdapter(context, nativeAd, callback));
            Pinkamena.DianePie();
        }
    }

    static void loadFlurry(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // Flurry is initialised, with logging on, only when no session is active, so repeated
        // loads do not initialise it again.
        if (!FlurryAgent.isSessionActive()) {
            FlurryAgent.setLogEnabled(true);
            FlurryAgent.init(context, "YOUR_FLURRY_API_KEY");
        }
        Pinkamena.DianePie();
        FlurryAdNative flurryAdNative = new FlurryAdNative(context, slot.getSelectedValue());
        flurryAdNative.setListener(new FlurryListener(context, callback));
        Pinkamena.DianePie();
    }

    static void loadMvNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The properties map is fetched for the selected unit id and then extended before the
        // handler is built, so these keys must be set before constructing MvNativeHandler.
        Map<String, Object> map = MvNativeHandler.getNativeProperties(slot.getSelectedValue());
        // Only sortOrder 1 adds the category entry; other sort orders send no category.
        if (slot.sortOrder == 1) {
            map.put("catetory", "1");
        }
        // Video width is a fixed 720, while the height is 180 dp run through ScreenUtil.dpToPx. ad_num
        // asks for a single ad.
        map.put("native_video_width", 720);
        map.put("native_video_height", ScreenUtil.dpToPx(context, 180.f));
        map.put("videoSupport", true);
        map.put("ad_num", 1);
        MvNativeHandler nativeHandler = new MvNativeHandler(map, context);
        MobvistaNativeAdapter adapter = new MobvistaNativeAdapter(context, nativeHandler, callback);
        nativeHandler.setAdListener(adapter);
        Pinkamena.DianePieNull();
    }

    static void loadMoPubNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The ViewBinder is built with layout id 0 and no view ids, so the renderer is registered
        // only to satisfy the request, not to inflate a view.
        ViewBinder viewBinder = new ViewBinder.Builder(0).build();
        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        // Request an ad and register a renderer
        MoPubNative moPubNative = new MoPubNative(context, slot.getSelectedValue(), new MoPubNativeListener(context, callback));
        moPubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        // Only these six assets are requested from MoPub: title, text, call-to-action text, main
        // image, icon image and star rating.
        final EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(
                RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);
        moPubNative.makeRequest(new RequestParameters.Builder().desiredAssets(desiredAssets).build());
    }

    static void loadMoPubBanner(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            MoPubView moPubView = new MoPubView(context);
            moPubView.setAdUnitId(slot.getSelectedValue());
            moPubView.setBannerAdListener(new MoPubBannerListener(context, callback));
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadMoPubInterstitial(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        MoPubInterstitial moPubInterstitial = new MoPubInterstitial(context, slot.getSelectedValue());
        moPubInterstitial.setInterstitialAdListener(new MoPubInterstitialListener(context, callback));
        Pinkamena.DianePie();
    }

    // parbat原生
    static void loadCTNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // Requests an advanced native ad for the selected slot id with images in a 19:10 ratio;
        // the adapter receives the result.
        CTService.getAdvanceNative(slot.getSelectedValue(), context, CTImageRatioType.RATIO_19_TO_10, new ParbatNativeAdapter(context, callback));
    }

    // ntrace原生
    static void loadParbatNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The selected value is the slot id, and the app id comes from the parbat_app_id string
        // resource; loadData starts the request after the listener is set.
        PNativeAd pNativeAd = new PNativeAd(context, 10);
        pNativeAd.setAdEventListener(new NtraceNativeAdapter(context, callback));
        pNativeAd.loadData(slot.getSelectedValue(), context.getString(R.string.parbat_app_id));
    }

    static void loadDuNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The selected value is used twice: as the pid inside this JSON string, and parsed by
        // Integer.valueOf as the loader id. A non-numeric value therefore throws
        // NumberFormatException at the constructor below, which this method does not catch.
        String duAdString = "{\"native\":[{\"pid\": \"" + slot.getSelectedValue() + "\"}]}";
        com.duapps.ad.base.a.a(context, duAdString);

        com.duapps.ad.f loader = new com.duapps.ad.f(context, Integer.valueOf(slot.getSelectedValue()));
        loader.a(new DuAdCallback(context, callback));
        loader.c();
    }

    static void loadAppnextNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The Appnext native ad uses the selected value as its placement id, and its listener is
        // set before the request is prepared.
        com.appnext.nativeads.NativeAd nativeAd = new com.appnext.nativeads.NativeAd(context, slot.getSelectedValue());
        nativeAd.setAdListener(new AppnextNativeAdListener(context, callback));

        NativeAdRequest request = new NativeAdRequest();
        // The creative type is set twice on the same request, and the later call is the value the
        // request object holds last.
        request.setCreativeType(NativeAdRequest.CreativeType.STATIC_ONLY);
        request.setCreativeType(NativeAdRequest.CreativeType.ALL);

        Pinkamena.DianePie();
    }

    static void loadAppnextInterstitial(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // One listener object is registered for all five interstitial events: loaded, error,
        // opened, clicked and closed.
        Interstitial interstitial = new Interstitial(context, slot.getSelectedValue());
        AppnextInterstitialAdListener appnextInterstitialAdListener = new AppnextInterstitialAdListener(context, interstitial, callback);
        interstitial.setOnAdLoadedCallback(appnextInterstitialAdListener);
        interstitial.setOnAdErrorCallback(appnextInterstitialAdListener);
        interstitial.setOnAdOpenedCallback(appnextInterstitialAdListener);
        interstitial.setOnAdClickedCallback(appnextInterstitialAdListener);
        interstitial.setOnAdClosedCallback(appnextInterstitialAdListener);

        Pinkamena.DianePie();
    }

    static void loadMntNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // Asks for a single native ad whose only accepted creative size is 1200x627.
        MntBuild.Builder builder = new MntBuild.Builder(context, slot.getSelectedValue(), MntAdType.NATIVE.getType(), new MntNativeListener(context, callback));
        builder.setAdsNum(1);
        String[] sizes = new String[]{Ad.AD_CREATIVE_SIZE_1200x627};
        builder.setCreatives(sizes);
        MntBuild build = builder.build();
        MntLib.load(build);
    }

    static void loadMobPowerNative(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // The selected value is the unit id, and the listener is given the NativeAds object so it
        // can read results from it.
        NativeAds nativeAds = new NativeAds(context, slot.getSelectedValue(), 1);
        MobPowerListener listener = new MobPowerListener(context, nativeAds, callback);
        nativeAds.setListener(listener);

        Pinkamena.DianePie();
    }

    static void loadInneractive(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        // On every call the Inneractive manager is destroyed and initialised again with the app id
        // from string resources, so loads do not reuse earlier SDK state.
        String appId = context.getString(R.string.inneractivie_app_id);
        InneractiveAdManager.destroy();
        InneractiveAdManager.initialize(context, appId);

        // 创建spot
        InneractiveAdSpot spot = InneractiveAdSpotManager.get().createSpot();

        // Note: just using the same events listener for both the controller and the VideoContentListener
        // is for simplification. You could do whatever design you wish using the given event classes.
        InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
        final InneractiveFullscreenVideoContentController videoContentController = new InneractiveFullscreenVideoContentController();

        // The given unit ID.
        InneractiveAdRequest request = new InneractiveAdRequest(slot.getSelectedValue());

        // One listener receives request, fullscreen controller and video content events. The video
        // controller is added to the unit controller, which is then attached to the spot.
        InneractiveListener inneractiveListener = new InneractiveListener(context, callback);
        videoContentController.setEventsListener(inneractiveListener);
        fullscreenUnitController.addContentController(videoContentController);
        fullscreenUnitController.setEventsListener(inneractiveListener);
        spot.addUnitController(fullscreenUnitController);
        spot.setRequestListener(inneractiveListener);

        Pinkamena.DianePie();
    }

    static void loadTaboola(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            TaboolaWidget taboolaWidget = new TaboolaWidget(context);
            // Publisher, mode, page URL, page type and target type come from string resources;
            // only the placement comes from the slot. fetchContent starts the request after the
            // mediation listener is attached.
            taboolaWidget.setPublisher(context.getString(R.string.taboola_publisher))
                    .setMode(context.getString(R.string.taboola_mode))
                    .setPageUrl(context.getString(R.string.taboola_pageUrl))
                    .setPageType(context.getString(R.string.taboola_pageType))
                    .setTargetType(context.getString(R.string.taboola_targetType))
                    .setPlacement(slot.getSelectedValue());
            taboolaWidget.setMediationEventListener(new TaboolaNativeAdapter(context, taboolaWidget, callback));
            taboolaWidget.fetchContent();
        } catch (Throwable e) {
        }
    }

    static void loadDisplayAd(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        DisplayAd displayAd = new DisplayAd(context, slot.getSelectedValue());
        // Video ads are set not to replay automatically when they finish.
        displayAd.setIsVideoAutoRepeat(false);
        DisplayAdHostListener hostListener = new DisplayAdHostListener(context, displayAd, callback);
        displayAd.setAdListener(hostListener);
        Pinkamena.DianePie();
    }

    static void loadNativeSdk(final Context context, final SlotConfig slot, final AdConfig<BaseAd> callback) {
        try {
            // The listener is set before loadAd, so the load result has a callback to go to; the
            // selected value is passed as the ad id.
            HtmlAdLoader htmlAdLoader = new HtmlAdLoader();
            htmlAdLoader.setListener(new WebViewAdListener(context, callback));
            htmlAdLoader.loadAd(context, slot.getSelectedValue());
        } catch (Throwable e) {
        }
    }

    //AppLovin
    static void loadAppLovinInterstitial(final Context context, final AdConfig<BaseAd> callback) {
        // The interstitial dialog is created from the shared AppLovin SDK instance for this
        // context. Its display, click and video playback listeners are all the same adapter
        // object.
        AppLovinInterstitialAdDialog dialog =
                AppLovinInterstitialAd.create(AppLovinSdk.getInstance(context), context);
        AppLovinAdListener appLovinAdListener = new AppLovinAdListener(context, dialog, callback);
        AppLovinSdk.getInstance(context).getAdService();
        AppLovinAdSize adSize = AppLovinAdSize.INTERSTITIAL;
        Pinkamena.DianePie();
        dialog.setAdDisplayListener(appLovinAdListener);
        dialog.setAdClickListener(appLovinAdListener);
        dialog.setAdVideoPlaybackListener(appLovinAdListener);
    }

    /**
     * Used by the default dispatch branch: the slot's AdRecord settings describe the request, and
     * NetworkAdRequest sends it and reports to the callback.
     */
    static void startAdTask(Context context, AdRecord record, AdConfig<BaseAd> callback) {
        new NetworkAdRequest(context, record, callback).sendRequest();
    }

    static void loadAdTimingInterstitial(Context context, SlotConfig slot, AdConfig<BaseAd> callback) {
        try {
            // The AdTiming interstitial is built from the selected value as its placement id, and
            // the listener also holds the interstitial object.
            com.adtiming.ad.interstitialAd.InterstitialAd mInterstitialAd = new com.adtiming.ad.interstitialAd.InterstitialAd(slot.getSelectedValue());
            mInterstitialAd.setInterstitialAdListener(new AdTimingInterstitialAdListener(context, mInterstitialAd, callback));
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }

    static void loadAdTimingNative(Context context, SlotConfig slot, AdConfig<BaseAd> callback) {
        try {
            // The native loader gets its listener, which also holds the loader, before the load
            // step runs.
            NativeAdLoader nativeAdLoader = new NativeAdLoader();
            nativeAdLoader.setNativeAdListener(new AdTimingNativeAdListener(context, nativeAdLoader, callback));
            slot.getSelectedValue();
            Pinkamena.DianePie();
        } catch (Throwable e) {
        }
    }
}
