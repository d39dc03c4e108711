/*
 * Runs one banner slot. It splits a key into primary and backup ad unit lists and loads the
 * current primary unit, through a Google AdView when the unit starts with "ca-app-pub" and through
 * the MoPub helper otherwise. Loaded views go to AdvBannerViewHelper for placement. A main-looper
 * BannerHandler orders the work: failures before the first success move through further primary
 * units, then fall back to pre-loaded backup views kept in loadedViews, and a success schedules a
 * fresh ad-group request. Listeners and the handler share groupStarted, retryCount, pendingAdUnit
 * and the handler reference itself. Setting the handler to null (screen off, reset or destroy)
 * stops all further scheduling until resetState makes a new one.
 */
package com.prirara.module.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.Pinkamena;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prirara.module.ads.R;
import com.prirara.module.ads.card.AdReporter;
import com.prirara.module.kit.tools.SystemKit;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.nativead.MoPubNativeAd;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class AdvBannerUtils {

    /**
     * Singleton built with double-checked locking; volatile makes the fully built instance visible
     * to other threads.
     */
    private static volatile AdvBannerUtils sInstance;
    private static volatile Object sLock = new Object();
    /**
     * Context from the first getInstance call; contexts passed to later calls are ignored.
     */
    private Context appContext;
    private AdvKeyHelper keyHelper;
    private AdvBannerViewHelper viewHelper;

    /**
     * Message codes handled by BannerHandler; each one also serves as the source number passed to
     * logRequest where that applies.
     */
    private static final int ADV_REQUEST_ADVGROUP = 1;
    private static final int ADV_REQUEST_BACKUP = 2;
    private static final int ADV_SHOW_BACKUP = 3;
    private static final int ADV_EXTRA_REQUESET = 4;
    private static final int ADV_RETRY_REQUEST = 5;
    private static final int ADV_LOAD_CURRENT = 6;

    private BannerHandler handler;
    private AdvData advData;
    private AdvData backupData;
    /**
     * Raw unit list from keyHelper. "___" separates the primary group from the backup group and
     * "__" separates units within a group, so "a__b___c" gives primary [a, b] and backup [c].
     */
    private String keyResult;
    private String[] primaryAdUnits;
    private String[] backupAdUnits;
    private int currentIndex;

    private int adGroupId;
    /**
     * Set on the first successful primary load or once backups are shown. Failure handling checks
     * it to choose between the backup path and the retry path.
     */
    private boolean groupStarted = false;
    private String currentAdUnit;

    /**
     * Defaults in seconds (each is multiplied by 1000 when scheduled). applyBannerConfig overrides
     * them only when advData.banner is present.
     */
    private int refreshInterval = 30;
    private int requestTimes = 5;
    private int pauseTime = 30;
    private final int mode = 1;
    /**
     * Limits retries to one per group once the group has started; reset on the first load of a
     * group.
     */
    private int retryCount = 0;
    /**
     * Cleared by releaseAds so that loads finishing late do not put a view into the container.
     */
    private boolean active = true;

    /**
     * Number of extra primary units tried before the group started; capped by requestTimes.
     */
    private int requestCount;
    /**
     * Backup unit id mapped to its loaded view. It is filled and emptied from backup load
     * callbacks and read by ADV_SHOW_BACKUP.
     */
    private ConcurrentHashMap<String, View> loadedViews = new ConcurrentHashMap<>();

    private List<AdvMobpubBanner> mopubBanners = new ArrayList<>();
    private List<AdvGoogleBanner> googleBanners = new ArrayList<>();
    private AdvBannerListener listener;

    /**
     * Number of backup units skipped before one with a loaded view was found; showLoadedView uses
     * it to pick source 38 or 39.
     */
    private int missCount = 0;
    private ViewGroup container;

    private List<MoPubView> mopubViews = new ArrayList<>();
    private List<MoPubNativeAd> nativeAds = new ArrayList<>();
    private int nonWifiTimes;
    private int wifiTimes;

    private AdView googleAdView;
    private FrameLayout googleAdFrame;

    private int extraTimes;
    private int extraShownCount;
    private MoPubView activeMopubView = null;

    MoPubView currentMopubView = null;
    /**
     * Set when a backup view is shown. While it is non-empty, primary load callbacks do not
     * replace the shown view.
     */
    private String pendingAdUnit = null;
    /**
     * Raised by every loadCurrentAd and consumed by reportAdvShow, so each request reports at most
     * one show.
     */
    private boolean showPending = false;

    private AdvBannerUtils(Context context) {
        appContext = context;
        handler = new BannerHandler(Looper.getMainLooper());
        keyHelper = new AdvKeyHelper();
        viewHelper = new AdvBannerViewHelper(context);
    }

    public static AdvBannerUtils getInstance(Context context) {
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    sInstance = new AdvBannerUtils(context);
                }
            }
        }
        return sInstance;
    }

    public void requestBannerView(int adGroupId, AdvData advData, AdvData backup,
                                  AdvBannerListener bannerListener, ViewGroup container) {
        showBanner(adGroupId, advData, backup, bannerListener, container);
    }

    public void requestBannerView(int adGroupId, AdvData advData, AdvData backup,
                                  AdvBannerListener bannerListener) {
        showBanner(adGroupId, advData, backup, bannerListener, null);
    }

    /**
     * sid 30 means advData already carries a Google AdView: that view only gets a click listener
     * and goes straight to the container. Any other sid goes through key parsing and the full load
     * cycle.
     */
    private void showBanner(int adGroupId, AdvData advData, AdvData backup,
                            final AdvBannerListener bannerListener, ViewGroup container) {
        if (advData == null) {
            return;
        }
        this.container = container;
        this.adGroupId = adGroupId;
        this.advData = advData;
        this.backupData = backup;
        // A null listener keeps the one from an earlier call.
        if (bannerListener != null) {
            listener = bannerListener;
        }
        if (advData.sid == 30) {
            if (advData.googleAd != null && advData.googleAd.adView != null) {
                final AdView adView = advData.googleAd.adView;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        if (bannerListener != null) {
                            bannerListener.bannerClick();
                        }
                        AdReporter.reportClick(appContext, advData);
                    }
                });
                addToContainer(adView);
            }
        } else {
            // resetState runs before any load so that configuration, counters and the handler are
            // fresh. Backup units start loading alongside the current primary unit so they are
            // ready if the primary fails.
            if (prepareAdUnits()) {
                resetState();
                logRequest(ADV_REQUEST_ADVGROUP);
                loadBackupAds(backupAdUnits);
                loadCurrentAd();
                addToContainer(null);
            }
        }
    }

    /**
     * Returns true only when the key is non-empty and keyHelper returns a result. The current
     * screen state goes to the helper together with the key.
     */
    private boolean prepareAdUnits() {
        boolean init = false;
        if (!TextUtils.isEmpty(advData.key)) {
            if (keyHelper != null) {
                keyResult = keyHelper.checkKeyByScreen(advData.key, SystemKit.isScreenOn(appContext));
            }
            if (keyResult != null) {
                String[] adUnits = keyResult.split("___");
                if (adUnits != null && adUnits.length > 0) {
                    primaryAdUnits = adUnits[0].split("__");
                    if (primaryAdUnits != null || primaryAdUnits.length > 0) {
                        // Without a "___" separator there is no backup group, and backupAdUnits is
                        // set to null so that ADV_SHOW_BACKUP finds nothing to show.
                        if (keyResult.contains("___") && adUnits.length > 1) {
                            backupAdUnits = adUnits[1].split("__");
                        } else {
                            backupAdUnits = null;
                        }
                        // This runs before resetState, which sets the index to 0, so the first
                        // unit is used.
                        currentAdUnit = primaryAdUnits[0];
                        init = true;
                    }
                }
            }
        }
        return init;
    }

    /**
     * When advData.banner is null, the values from the previous call stay in place. The counters
     * and groupStarted are reset in every case.
     */
    private void applyBannerConfig() {
        if (advData.banner != null) {
            requestTimes = advData.banner.getRequestTimes();
            pauseTime = advData.banner.getPauseTime();
            refreshInterval = advData.banner.getRefreshInterval();
            extraTimes = advData.banner.getExtraTimes();

            nonWifiTimes = advData.banner.getNonWifiTimes();
            wifiTimes = advData.banner.getWifiTimes();
        }
        extraShownCount = 0;
        requestCount = 0;
        groupStarted = false;
    }

    /**
     * The handler is recreated here because resetBannerAdv and destroyBannerAdv set it to null.
     */
    private void resetState() {
        applyBannerConfig();
        currentIndex = 0;
        if (handler == null) {
            handler = new BannerHandler(Looper.getMainLooper());
        }
        loadedViews.clear();
        active = true;
        mopubBanners.clear();
        googleBanners.clear();
        mopubViews.clear();
        nativeAds.clear();
    }

    /**
     * showPending is raised before dispatch, so the next successful load reports a show. An empty
     * unit starts no request but leaves the flag raised.
     */
    private void loadCurrentAd() {
        showPending = true;
        if (!TextUtils.isEmpty(currentAdUnit)) {
            if (currentAdUnit.startsWith("ca-app-pub")) {
                requestGoogleBannerAd();
            } else {
                requestMopubAd();
            }
        }
    }

    private void requestMopubAd() {
        AdvMopubBannerUtils.getInstance().requestMopubBannerAd(
                appContext,
                currentAdUnit,
                new AdvMopubBannerUtils.BannerAdvListener() {
                    @Override
                    public void onBannerLoaded(final MoPubView mopubView) {
                        if (mopubView != null) {
                            String adUnitId = mopubView.getAdUnitId();
                            // A loaded view whose unit is missing from the current keyResult
                            // belongs to an earlier key. Its autorefresh is turned off and the
                            // current unit is requested again one second later.
                            if (!TextUtils.isEmpty(keyResult) && !keyResult.contains(adUnitId)) {
                                mopubView.setAutorefreshEnabled(false);
                                if (handler != null) {
                                    handler.sendMessageDelayed(handler.obtainMessage(ADV_LOAD_CURRENT), 1000);
                                    return;
                                }
                            }
                        }
                        currentMopubView = mopubView;
                        boolean isScreenOnl = isScreenOn();
                        // A null handler means scheduling has stopped. The view is not shown;
                        // autorefresh is turned off, and with the screen off the view is destroyed
                        // when the banner config asks to close refresh.
                        if (mopubView != null && handler == null) {
                            if (!isScreenOnl && advData != null && advData.banner != null && advData.banner.isRefresh()) {
                                boolean closeRefresh = advData.banner.isShouldCloseRefresh(appContext);
                                if (closeRefresh) {
                                    mopubView.setAutorefreshEnabled(false);
                                    mopubView.destroy();
                                    currentMopubView = null;
                                }
                            } else {
                                mopubView.setAutorefreshEnabled(false);
                            }
                            return;
                        }

                        // isScreenOn is called again here; it also drops the handler if the screen
                        // has turned off since the previous check.
                        if (mopubView != null && isScreenOn()) {
                            mopubView.setAutorefreshEnabled(true);
                        }

                        mopubViews.add(mopubView);

                        //report use string ca-app-pub
                        reportAdvShow(currentAdUnit, -1);

                        // The first success starts the group timer: with refreshInterval 30,
                        // ADV_REQUEST_ADVGROUP fires after 30000 ms, releases all ads and asks
                        // AdvDataHelper for a new group. Later successes only schedule extra
                        // requests.
                        if (!groupStarted) {
                            groupStarted = true;
                            if (handler != null) {
                                handler.sendMessageDelayed(handler.obtainMessage(ADV_REQUEST_ADVGROUP),
                                        refreshInterval * 1000);
                                extraShownCount = 0;
                                retryCount = 0;
                            }
                        } else {
                            scheduleExtraRequest();
                        }
                    }

                    @Override
                    public void onBannerFailed(String adUnit) {
                        boolean screenOnl = isScreenOn();
                        // With no handler, the only effect is to drop currentMopubView when the
                        // screen is off and the banner config asks to close refresh.
                        if (handler == null) {
                            if (!screenOnl && advData != null && advData.banner != null
                                    && advData.banner.isRefresh() && advData.banner.isShouldCloseRefresh(appContext)) {
                                currentMopubView = null;
                            }
                        } else if (currentMopubView != null && handler == null) {
                            if (advData != null && advData.banner != null && advData.banner.isRefresh()) {
                                boolean closeRefresh = advData.banner.isShouldCloseRefresh(appContext);
                                if (closeRefresh) {
                                    currentMopubView.setAutorefreshEnabled(false);
                                }
                            } else if (currentMopubView != null) {
                                currentMopubView.setAutorefreshEnabled(false);
                            }
                        } else {
                            if (currentMopubView != null) {
                                currentMopubView.setAutorefreshEnabled(true);
                            }
                            logResponse(0);
                            // Before the group starts, a failure moves on through the primary list
                            // via ADV_REQUEST_BACKUP. After it starts, there is one retry on the
                            // next unit plus a possible extra request.
                            if (!groupStarted) {
                                if (handler != null) {
                                    handler.obtainMessage(ADV_REQUEST_BACKUP).sendToTarget();
                                }
                            } else {
                                if (retryCount < 1) {
                                    retryCount++;
                                    if (handler != null) {
                                        handler.obtainMessage(ADV_RETRY_REQUEST).sendToTarget();
                                    }
                                }
                                scheduleExtraRequest();
                            }
                        }
                    }

                    @Override
                    public void onBannerClicked() {
                        if (listener != null) {
                            listener.bannerClick();
                        }
                        reportAdvClick(currentAdUnit, -1);
                    }

                    @Override
                    public void updateView(View view, FrameLayout.LayoutParams params) {
                        // A backup view is on screen, so the primary view update is ignored.
                        if (TextUtils.isEmpty(pendingAdUnit)) {
                            showMopubView(view);
                        }
                    }
                }, 0, false);
    }

    /**
     * Builds a new frame and medium-rectangle AdView on every call; GoogleAdListener drives
     * reporting and scheduling from its callbacks.
     */
    public void requestGoogleBannerAd() {
        googleAdFrame = (FrameLayout) View.inflate(
                appContext,
                R.layout.ad_google_banner_frame_layout, null);
        googleAdView = new AdView(appContext);
        googleAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        googleAdView.setAdUnitId(currentAdUnit);
        googleAdFrame.addView(googleAdView);
        GoogleAdListener googleAdListener = new GoogleAdListener(listener);
        googleAdView.setAdListener(googleAdListener);
        new AdRequest.Builder().build();
        Pinkamena.DianePie();
    }

    /**
     * sid is set to 28 before handing the view over, so the view helper sees the MoPub source.
     */
    private void showMopubView(View view) {
        if (!active) {
            return;
        }
        advData.sid = 28;
        addToContainer(view);
    }

    private void showGoogleView(View view) {
        if (!active) {
            return;
        }
        advData.sid = 30;
        addToContainer(view);
    }

    private void addToContainer(View mopubView) {
        if (viewHelper != null) {
            viewHelper.addContainer(advData, backupData,
                    mopubView, listener, nativeAds, container);
        }
    }

    /**
     * With extraTimes 2, the first two calls post ADV_EXTRA_REQUESET and later calls do nothing
     * until extraShownCount is reset.
     */
    private void scheduleExtraRequest() {
        if (extraTimes > 0 && extraShownCount < extraTimes) {
            extraShownCount++;
            if (handler != null) {
                handler.obtainMessage(ADV_EXTRA_REQUESET).sendToTarget();
            }
        }
    }

    /**
     * active is cleared first so that callbacks still pending cannot show a view. resetBannerAdv
     * drops the handler, so nothing is scheduled until resetState runs again. Every tracked view
     * is destroyed except activeMopubView.
     */
    private void releaseAds() {
        active = false;
        resetBannerAdv();
        groupStarted = false;
        if (googleBanners != null) {
            for (AdvGoogleBanner googleBanner : googleBanners) {
                googleBanner.destroyView();
            }
            googleBanners.clear();
        }
        if (googleAdView != null) {
            googleAdView.destroy();
            googleAdView = null;
        }
        if (mopubBanners != null) {
            for (AdvMobpubBanner banner : mopubBanners) {
                banner.destroyView();
            }
        }
        if (nativeAds != null) {
            for (MoPubNativeAd nativeAd : nativeAds) {
                if (nativeAd != null && nativeAd.moPubView != null) {
                    nativeAd.moPubView.destroy();
                }
            }
            nativeAds.clear();
        }
        if (mopubViews != null) {
            for (MoPubView mopubView : mopubViews) {
                if (mopubView != null) {
                    if (activeMopubView == null || activeMopubView != mopubView) {
                        mopubView.destroy();
                    }
                }
            }
        }
    }

    /**
     * Wraps around the primary list: with 3 units, index 2 moves to 0. primaryAdUnits must already
     * be set by prepareAdUnits.
     */
    private void nextAdUnit() {
        currentIndex++;
        currentIndex = currentIndex % primaryAdUnits.length;
        currentAdUnit = primaryAdUnits[currentIndex];
    }

    /**
     * Removes every queued message and drops the handler; callbacks check for a null handler
     * before scheduling.
     */
    public void resetBannerAdv() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void destroyBannerAdv() {
        MoPubNativeAd.setIsScreenClosed(true);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        releaseAds();
    }

    /**
     * Has a side effect: when the screen is off it also calls resetBannerAdv, which stops all
     * scheduling.
     */
    public boolean isScreenOn() {
        boolean isScreenOn = SystemKit.isScreenOn(appContext);
        if (!isScreenOn) {
            resetBannerAdv();
        }
        return isScreenOn;
    }

    /**
     * Sets sid and adid from the current unit's network (30 for "ca-app-pub", 28 otherwise) before
     * logging. The source is 1 for a group start, 2 for a retry or next-unit request and 4 for an
     * extra request.
     */
    private void logRequest(int source) {
        if (!TextUtils.isEmpty(currentAdUnit) && currentAdUnit.startsWith("ca-app-pub")) {
            advData.sid = 30;
        } else {
            advData.sid = 28;
        }
        advData.adid = String.valueOf(advData.sid);
        AdvDataHelper.getInstance().logSdkRequestAction(
                appContext,
                advData,
                String.valueOf(source));
    }

    private void logResponse(int source) {
        if (!TextUtils.isEmpty(currentAdUnit) && currentAdUnit.startsWith("ca-app-pub")) {
            advData.sid = 30;
        } else {
            advData.sid = 28;
        }
        advData.adid = String.valueOf(advData.sid);
        AdvDataHelper.getInstance().logSdkResponseAction(
                appContext,
                advData,
                source);
    }

    /**
     * Runs once per loadCurrentAd because of showPending. sid -1 keeps the network-derived id; any
     * other value, such as 38 for a backup, replaces it.
     */
    public void reportAdvShow(String adUnit, int sid) {
        if (showPending) {
            showPending = false;
            if (!TextUtils.isEmpty(adUnit) && adUnit.startsWith("ca-app-pub")) {
                advData.sid = 30;
            } else {
                advData.sid = 28;
            }
            advData.isReportShow = false;
            advData.adid = String.valueOf(advData.sid);
            if(sid != -1) {
                advData.sid = sid;
                advData.adid = String.valueOf(sid);
            }
            AdvDataHelper.getInstance().logSdkResponseAction(
                    appContext,
                    advData,
                    1);
            AdReporter.reportShow(appContext, advData);
        }
    }

    /**
     * Unlike reportAdvShow, it is not gated, so every click is reported.
     */
    public void reportAdvClick(String adUnit, int sid) {
        if (!TextUtils.isEmpty(adUnit) && adUnit.startsWith("ca-app-pub")) {
            advData.sid = 30;
        } else {
            advData.sid = 28;
        }
        advData.isReportShow = false;
        advData.adid = String.valueOf(advData.sid);
        if (sid != -1) {
            advData.sid = sid;
            advData.adid = String.valueOf(sid);
        }
        AdReporter.reportClick(appContext, advData);
    }

    /**
     * Handles the primary Google unit with the same scheduling rules as the MoPub callbacks in
     * requestMopubAd.
     */
    private class GoogleAdListener extends AdListener {
        private AdvBannerListener listener;

        public GoogleAdListener(AdvBannerListener bannerListener) {
            this.listener = bannerListener;
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            logResponse(0);
            // Same branching as the MoPub failure path: the backup path before the group starts,
            // one retry plus an extra request after it.
            if (!groupStarted) {
                if (handler != null) {
                    handler.obtainMessage(ADV_REQUEST_BACKUP).sendToTarget();
                }
            } else {
                if (retryCount < 1) {
                    retryCount++;
                    if (handler != null) {
                        handler.obtainMessage(ADV_RETRY_REQUEST).sendToTarget();
                    }
                }
                scheduleExtraRequest();
            }
        }

        @Override
        public void onAdLoaded() {
            // Unlike the MoPub path, later successes here schedule no extra request.
            super.onAdLoaded();
            //report use ca-app-pub
            reportAdvShow(currentAdUnit,-1);
            if (!groupStarted) {
                groupStarted = true;
                if (handler != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(ADV_REQUEST_ADVGROUP),
                            refreshInterval * 1000);
                    retryCount = 0;
                }
            }
            // The Google frame is shown only when no backup view holds the slot.
            if (TextUtils.isEmpty(pendingAdUnit)) {
                showGoogleView(googleAdFrame);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (listener != null) {
                listener.bannerClick();
            }
            reportAdvClick(currentAdUnit,-1);
        }
    }

    /**
     * Shows a backup view through the matching network path, then reports the show. Source 38
     * means the first backup unit had a view (missCount 0); anything else reports 39.
     */
    private void showLoadedView(String adUnit, View adView) {
        if (!active) {
            return;
        }
        if (adView == null || TextUtils.isEmpty(adUnit)) {
            return;
        }
        if (adUnit.startsWith("ca-app-pub")) {
            showGoogleView(adView);
        } else {
            showMopubView(adView);
        }
        // 38 when the first backup unit is shown, 39 otherwise
        int source = 39;
        if (missCount == 0) {
            source = 38;
        }
        reportAdvShow(currentAdUnit, source);
    }

    /**
     * Starts loading at most the first two backup units, tagged 38 and 39 by position, and clears
     * pendingAdUnit. A success caches the view, and shows it at once if that unit is already
     * pending; a failure drops any view cached earlier for the unit.
     */
    private void loadBackupAds(String[] backupAdUnits) {
        pendingAdUnit = null;
        if (backupAdUnits != null && backupAdUnits.length > 0) {
            int size = backupAdUnits.length > 2 ? 2 : backupAdUnits.length;
            for (int i = 0; i < size; i++) {
                final String unit = backupAdUnits[i];
                if (TextUtils.isEmpty(unit)) {
                    continue;
                }
                // source id: 38 for the first backup unit, 39 for the second
                int source = 38;
                if (i == 1) {
                    source = 39;
                }
                if (unit.startsWith("ca-app-pub")) {
                    AdvGoogleBanner googleBanner = new AdvGoogleBanner(appContext, source);
                    googleBanners.add(googleBanner);
                    googleBanner.requestGoogleBannerAd(unit, advData, listener,
                            new BackupAdvListener() {
                                @Override
                                public void bannerSuccess(View view) {
                                    if (loadedViews != null) {
                                        loadedViews.put(unit, view);
                                        if (!TextUtils.isEmpty(pendingAdUnit) &&
                                                pendingAdUnit.equals(unit)) {
                                            showLoadedView(unit, view);
                                        }
                                    }
                                }

                                @Override
                                public void bannerFailed() {
                                    if (loadedViews != null && loadedViews
                                            .containsKey(unit)) {
                                        loadedViews.remove(unit);
                                    }
                                }
                            });

                } else {
                    AdvMobpubBanner mobpubBanner = new AdvMobpubBanner(appContext, source);
                    mopubBanners.add(mobpubBanner);
                    mobpubBanner.requestMopubBannerAd(unit, new AdvBannerListener() {
                        @Override
                        public void bannerSuccess(View view) {
                            if (loadedViews != null) {
                                loadedViews.put(unit, view);
                            }
                            if (!TextUtils.isEmpty(pendingAdUnit) &&
                                    pendingAdUnit.equals(unit)) {
                                showLoadedView(unit, view);
                            }
                        }

                        @Override
                        public void bannerFailed() {
                            if (loadedViews != null && loadedViews.containsKey(unit)) {
                                loadedViews.remove(unit);
                            }
                        }

                        @Override
                        public void updateView(AdvData advData, View view) {

                        }

                        @Override
                        public void bannerClick() {
                            if (listener != null) {
                                listener.bannerClick();
                            }
                        }

                        @Override
                        public void bannerOriginalView(AdvData advData, View view) {

                        }
                    });
                }
            }
        }
    }

    /**
     * Every message is dropped while the screen is off; isScreenOn also drops the handler at that
     * point.
     */
    private class BannerHandler extends Handler {
        public BannerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if(!isScreenOn()){
                return;
            }
            switch (msg.what) {
                case ADV_REQUEST_ADVGROUP:
                    releaseAds();
                    AdvDataHelper.getInstance().beginRequestAdvGroup(adGroupId);
                    break;
                case ADV_REQUEST_BACKUP:
                    // With requestTimes 5, up to five further primary units are tried one after
                    // another, then ADV_SHOW_BACKUP takes over.
                    if (!groupStarted) {
                        if (requestCount < requestTimes) {
                            nextAdUnit();
                            logRequest(2);
                            loadCurrentAd();
                            requestCount++;
                        } else {
                            if (handler != null) {
                                handler.sendEmptyMessage(ADV_SHOW_BACKUP);
                            }
                        }
                    }
                    break;
                case ADV_SHOW_BACKUP:
                    missCount = 0;
                    if (backupAdUnits != null && backupAdUnits.length > 0) {
                        // Shows the first backup unit, in key order, that has a loaded view;
                        // missCount counts the units skipped before it.
                        for (String adUnit : backupAdUnits) {
                            if (loadedViews.containsKey(adUnit)) {
                                pendingAdUnit = adUnit;
                                showLoadedView(adUnit, loadedViews.get(adUnit));
                                break;
                            } else {
                                missCount++;
                            }
                        }
                    }
                    // The group counts as started even when no backup view was shown. The next
                    // group request is rescheduled after pauseTime, and removing the queued one
                    // avoids a duplicate.
                    groupStarted = true;
                    if (handler != null) {
                        handler.removeMessages(ADV_REQUEST_ADVGROUP);
                        handler.sendMessageDelayed(handler.obtainMessage(ADV_REQUEST_ADVGROUP),
                                pauseTime * 1000);
                    }
                    break;

                case ADV_EXTRA_REQUESET:
                    logRequest(4);
                    loadCurrentAd();
                    break;
                case ADV_RETRY_REQUEST:
                    nextAdUnit();
                    logRequest(2);
                    loadCurrentAd();
                    break;
                case ADV_LOAD_CURRENT:
                    loadCurrentAd();
                    break;
            }
        }
    }

    /**
     * Receives load results from AdvGoogleBanner for backup units.
     */
    public interface BackupAdvListener {
        void bannerSuccess(View view);

        void bannerFailed();
    }
}
