/*
 * Drives ad requests per placement id and turns cached placement configs into ready ad lists.
 * beginRequestAdvGroup stamps a request time, arms a timeout on baseHandler and runs
 * AdLoader.loadAd on the work-thread handler. AdvRequestCallback then starts source loads through
 * showAdvs and posts an AdvEvent on the EventBus when every source is ready, when no timeout is
 * configured, or when the timeout fires. getAdvData later builds the list from the cache, picking
 * for each ad an installable material, a slot or a spare-placement ad. pendingRequests and
 * requestTimes are shared by these paths, and VIP users skip requests, loads and events.
 */
package com.meldabex.adv.help;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.prirara.module.kit.base.WeakHandler;
import com.prirara.module.kit.tools.NetworkUtils;
import com.prirara.module.sdk.action.AdOpener;
import com.prirara.module.sdk.action.BannerSender;
import com.prirara.module.sdk.action.PkgChecker;
import com.prirara.module.sdk.ad.factory.AdSourceFactory;
import com.prirara.module.sdk.ad.manager.AdvManager;
import com.prirara.module.sdk.ad.manager.ReferrerUtils;
import com.prirara.module.sdk.base.AdSource;
import com.prirara.module.sdk.base.BaseManager;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.data.config.PlacementConfig;
import com.prirara.module.sdk.adconfig.SlotConfig;
import com.prirara.module.sdk.data.loader.AdCardUtils;
import com.prirara.module.sdk.adloader.AdLoader;
import com.prirara.module.sdk.data.loader.AdRecordHelper;
import com.prirara.module.sdk.adloader.AdvDataFactory;
import com.prirara.module.sdk.adloader.LoadResult;
import com.prirara.module.sdk.data.source.AdSourceConfig;
import com.prirara.module.sdk.report.stat.AdvStatLogger;
import com.prirara.module.sdk.thread.WorkThread;
import com.prirara.module.sdk.util.PackageHelper;
import com.prirara.module.sdk.util.SdkUtils;
import com.prirara.module.sdk.util.record.PkgStatRecorder;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.meldabex.adv.help.init.MagicSdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AdvDataHelper extends BaseManager {
	private static final String TAG = AdvDataHelper.class.getSimpleName();
	/**
	 * Refetched from MagicSdk whenever beginRequestAdvGroup, requestPreFbAdvIfNeed or getAdvData
	 * finds it null; while it stays null those methods return without work.
	 */
	private Context appContext;
	private final AdLoader advCache;

	/**
	 * Placement ids whose timeout is armed and whose event is not yet posted: scheduleTimeout
	 * adds, postAdvEvent removes, and checkSource posts early only for ids still here.
	 */
	private final Set<Integer> pendingRequests = new HashSet<>();
	/**
	 * Start time of the newest request per placement; onData, onRefresh and onError compare their
	 * own time to it, so after requests at 1000 and 2000 ms a late reply stamped 1000 starts no
	 * source loads and posts no event.
	 */
	private final SparseArray<Long> requestTimes = new SparseArray<>();
	private AdSourceConfig sourceConfig;
	/**
	 * Runs loadAd on the WorkThread looper, while timeouts go through the inherited baseHandler,
	 * so cancelling a timeout never touches a queued load.
	 */
	private final WeakHandler handler;

	private AdvDataHelper() {
		appContext = MagicSdk.getAppContext();
		advCache = AdLoader.getInstance();
		sourceConfig = AdSourceConfig.getInstance();
		handler = new WeakHandler(this, WorkThread.getLooper());
	}

	public static AdvDataHelper getInstance() {
		return AdvDataHelper.InstanceHolder.INSTANCE;
	}

	/**
	 * Ids of zero or below are ignored. The time is stored before the load is queued and passed to
	 * loadAd, so callbacks can tell this request from older ones; the timeout is armed first, so
	 * it still ends the request if loadAd throws.
	 */
	public void beginRequestAdvGroup(final int placementId) {
		if (MagicSdk.getInstance().isVip()) {
			return;
		}
		if (appContext == null) appContext = MagicSdk.getAppContext();
		if (appContext == null || placementId <= 0) {
			return;
		}
		final long time = System.currentTimeMillis();
		requestTimes.put(placementId, time);
		scheduleTimeout(placementId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					advCache.loadAd(appContext, new AdvRequestCallback(appContext), placementId, time);
				} catch (Throwable ignored) {
				}
			}
		});

	}

	/**
	 * Timeout is in seconds and falls back to 5 when zero or negative: 0 gives a 5000 ms delay, 3
	 * gives 3000 ms. The message what is the placement id, and earlier messages for that id are
	 * removed so a repeated request restarts the timer instead of adding one.
	 */
	private void scheduleTimeout(int placementId) {
		int mSecond = sourceConfig.getTimeout(placementId);
		if (mSecond <= 0) {
			mSecond = 5;
		}
		pendingRequests.add(placementId);
		baseHandler.removeMessages(placementId);
		Message msg = baseHandler.obtainMessage(placementId);
		baseHandler.sendMessageDelayed(msg, mSecond * 1000);
	}

	/**
	 * Starts a load on the source of every enabled slot of every ad, not just the first, passing
	 * the ad's show count; nothing loads for VIP users, while SdkUtils reports locked, or without
	 * network.
	 */
	private void showAdvs(Context context, List<AdvInfo> advInfos, int mid) {

		if (MagicSdk.getInstance().isVip()) {
			return;
		}
		if (SdkUtils.isLocked(context)) {
			return;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}

		final int netType = NetworkUtils.getNetWorkType(context);
		for (AdvInfo info : advInfos) {
			for (SlotConfig config : info.getSubItems()) {
				if (config.isFlagEnabled(context, netType)) {
					AdSource source = AdSourceFactory.getSource(config);
					if (source != null) {
						source.load(context, mid, config, info.getShowCount());
					}
				}
			}
		}
	}

	/**
	 * A cached config with an ad list has its sources loaded without a new request; otherwise a
	 * full request starts, whose own VIP check applies.
	 */
	public void requestPreFbAdvIfNeed(int placementId) {
		if (appContext == null) appContext = MagicSdk.getAppContext();
		if (appContext == null) return;
		if (SdkUtils.isLocked(appContext)) return;
		if (!NetworkUtils.isNetworkAvailable(appContext)) return;

		PlacementConfig cache = advCache.getCachedAd(placementId);
		if (cache != null && cache.getAdvList() != null) {
			showAdvs(appContext, cache.getAdvList(), placementId);
		} else {
			beginRequestAdvGroup(placementId);
		}
	}

	/**
	 * Synchronized, so one list is built at a time; every early exit returns an empty list, never
	 * null.
	 */
	private synchronized List<AdvInfo> loadAdvList(Context context, int mid) {
		List<AdvInfo> srcList = new ArrayList<AdvInfo>();

		if (MagicSdk.getInstance().isVip()) {
			return srcList;
		}
		if (sourceConfig.isBlocked(context, mid)) {
			return srcList;
		}
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return srcList;
		}

		PlacementConfig cache = advCache.getCachedAdCopy(mid);
		if (cache == null) {
			return srcList;
		}
		return buildAdvList(context, mid, cache);
	}

	/**
	 * For each ad with a non-zero show count, takes the first usable choice: its primary material
	 * if that app still needs installing, else the first enabled, available slot that has rules,
	 * is a direct type, matches a holder, or is filled by its source. Unfilled ads fall back to
	 * the spare placement's ads.
	 */
	private List<AdvInfo> buildAdvList(Context context, int mid, PlacementConfig cache) {
		int netType = NetworkUtils.getNetWorkType(context);
		List<AdvInfo> picks = new ArrayList<>();
		List<AdInfo2> holders = filterValidHolders(context, cache.getAdInfoList());

		List<AdvInfo> spareList = getSpareAdvList();

		for (AdvInfo adv : cache.getAdvList()) {
			if (adv.getShowCount() == 0) {
				continue;
			}
			// E.g. group 7 and sub 3 give "7-3".
			adv.setTargetUrl(cache.getGroupId() + "-" + cache.getSubId());

			AdInfo2 priority = adv.getPrimaryMaterial();
			if (needsDownload(context, priority)) {
				applySource(mid, adv, priority);
				adv.setSourceType(2);
				picks.add(adv);
				continue;
			}

			boolean filled = false;
			for (SlotConfig slot : adv.getSubItems()) {
				if (!slot.isFlagEnabled(context, netType)) {
					continue;
				}
				if (!AdSourceFactory.isAvailable(mid, slot)) {
					continue;
				}

				if (slot.rules != null) {
					adv.template = slot.rules;
					adv.setSourceType(slot.getSceneId());
					adv.setExtraData(slot);
					picks.add(adv);
					filled = true;
					break;
				} else if (AdSourceFactory.isDirectType(slot.getSceneId())) {
					adv.setSourceType(slot.getSceneId());
					adv.setExtraData(slot);
					adv.setIconUrl(slot.getSelectedValue());
					picks.add(adv);
					// a direct-type slot still goes through the spare fallback below
					break;
				} else {
					if (fillFromHolders(mid, slot, adv, picks, holders)) {
						filled = true;
						break;
					}
					if (tryLoadAdv(context, mid, slot, adv, picks)) {
						filled = true;
						break;
					}
				}
			}

			// spareList is null while the spare config is overdue, and a request for it has then
			// already been made.
			if (!filled && spareList != null) {
				if (!tryFillFromFallback(context, mid, adv, picks, spareList)) {
					// The spare ads' sources are loaded under the spare placement id so a later
					// build can use them.
					showAdvs(context, spareList, MagicSdk.getInstance().getSpareMid());
				}
			}

		}
		return picks;
	}

	/**
	 * Takes the first holder whose adid equals the slot's selected value and removes it, so each
	 * holder serves at most one ad per build: holders [A, B] and a slot selecting B leave [A].
	 */
	private boolean fillFromHolders(int mid, SlotConfig subItem, AdvInfo adv, List<AdvInfo> ret, List<AdInfo2> holders) {
		if (TextUtils.isEmpty(subItem.getSelectedValue()) || holders.isEmpty()) {
			return false;
		}

		AdInfo2 holder = null;
		for (AdInfo2 h : holders) {
			if (TextUtils.equals(subItem.getSelectedValue(), h.getAdid())) {
				holder = h;
				break;
			}
		}
		if (holder != null) {
			holders.remove(holder);
			applySource(mid, adv, holder);
			adv.setSourceType(subItem.getSceneId());
			adv.setExtraData(subItem);
			ret.add(adv);
			return true;
		}
		return false;
	}

	private boolean tryLoadAdv(Context context, int mid, SlotConfig subItem, AdvInfo adv, List<AdvInfo> ret) {
		AdSource source = AdSourceFactory.getSource(subItem);
		boolean loaded = false;

		if (source != null && source.fill(context, mid, subItem, adv, ret)) {
			adv.setSourceType(subItem.getSceneId());
			adv.setExtraData(subItem);
			ret.add(adv);
			loaded = true;
		}
		return loaded;
	}

	/**
	 * Stops at the first spare slot whose source fills. An ad already carrying a direct source
	 * type, as the direct branch leaves it after adding it, only has its type field changed; any
	 * other ad takes the slot's scene and the spare's load type, gets advIndex 1 and is added.
	 */
	private boolean tryFillFromFallback(Context context, int mid, AdvInfo adv, List<AdvInfo> ret, List<AdvInfo> fallbackAdvs) {
		for (AdvInfo spareAdv : fallbackAdvs) {
			boolean filled = false;
			for (SlotConfig config : spareAdv.getSubItems()) {
			AdSource source = AdSourceFactory.getSource(config);
			if (source != null && source.fill(context, mid, config, spareAdv, ret)) {
				int flag = adv.getSourceType();
				if (AdSourceFactory.isDirectType(flag)) {
					adv.type = config.getSceneId();
				} else {
					adv.setSourceType(config.getSceneId());
					adv.setExtraData(config);
					adv.setLoadType(spareAdv.getLoadType());
					adv.advIndex = 1;
					ret.add(adv);
				}
				filled = true;
				break;
			}
		}
			if (filled) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes, from the given list itself, every material that needs no installing, and returns
	 * that same list.
	 */
	private List<AdInfo2> filterValidHolders(Context context, List<AdInfo2> holders) {
		Iterator<AdInfo2> iterator = holders.iterator();
		while (iterator.hasNext()) {
			AdInfo2 holder = iterator.next();
			if (!needsDownload(context, holder)) {
				iterator.remove();
			}
		}
		return holders;
	}

	/**
	 * Returning null makes the current build skip the spare fallback while a fresh spare request
	 * runs.
	 */
	private List<AdvInfo> getSpareAdvList() {
		PlacementConfig spareConf = advCache.getCachedAdCopy(MagicSdk.getInstance().getSpareMid());
		if (AdCardUtils.isOverdue(spareConf)) {
			beginRequestAdvGroup(MagicSdk.getInstance().getSpareMid());
			return null;
		}
		return spareConf.getAdvList();
	}

	/**
	 * True only for a non-null material whose package is not installed and whose open URL is
	 * non-empty; an installed package is recorded with its adid and yields false.
	 */
	private boolean needsDownload(Context context, AdInfo2 data) {
		if (data != null) {
			if (PackageHelper.isInstalled(context, data.getPackageName())) {
				AdRecordHelper.recordInstalled(data.getPackageName(), data.getAdid());
			} else if (!TextUtils.isEmpty(data.getOpenUrl())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The literal 11 equals AdvEnv.ADV_TP_ICON_ONLY; for other layouts a material without
	 * creatives stores that constant through setClickCount. Every call records a request for the
	 * placement and adid.
	 */
	private void applySource(int mid, AdvInfo info, AdInfo2 source) {
		info.setPrimaryMaterial(source);
		if (11 != info.getLayoutType()
				&& TextUtils.isEmpty(source.getCreatives())) {
			info.setClickCount(AdvEnv.ADV_TP_ICON_ONLY);
		}
		AdRecordHelper.recordRequest(mid, source.getAdid());
	}

	/**
	 * The what is a placement id, as scheduleTimeout builds it, so a timeout posts the event
	 * whether or not sources are ready.
	 */
	@Override
	public void handleMessage(Message msg) {
		postAdvEvent(msg.what);
	}

	/**
	 * Posts early only with a positive timeout, a pending request and every showable ad ready;
	 * otherwise the timeout ends the wait.
	 */
	public void checkSource(int placementId) {
		int mSecond = sourceConfig.getTimeout(placementId);
		if (mSecond > 0 && pendingRequests.contains(placementId) && isAllSourcesReady(placementId)) {
			postAdvEvent(placementId);
		}
	}

	/**
	 * Clearing the pending flag and timeout first means a later checkSource or timeout for this
	 * request posts nothing more; with VIP set nothing is cleared or posted.
	 */
	private void postAdvEvent(int mid) {
		if (!MagicSdk.getInstance().isVip()) {
			pendingRequests.remove(mid);
			baseHandler.removeMessages(mid);
			AdvEvent event = new AdvEvent(mid);
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Scanning slots in order, an ad is ready once a slot has rules, is a direct type or has a
	 * queried result, unless an earlier slot is unavailable, sourceless or not ready. A slot that
	 * is only isReady passes to the next slot: [isReady, queried] is ready, [isReady] alone is
	 * not. Show count 0 ads are skipped; no cache means not ready.
	 */
	private boolean isAllSourcesReady(int placementId) {
		PlacementConfig cache = advCache.getCachedAd(placementId);
		if (cache == null) {
			return false;
		}

		for (AdvInfo info : cache.getAdvList()) {
			if (info.getShowCount() != 0) {
				boolean isReady = false;

				for (SlotConfig slotConfig : info.getSubItems()) {
					if (!AdSourceFactory.isAvailable(placementId, slotConfig)) {
						isReady = false;
						break;
					}
					if (slotConfig.rules != null) {
						isReady = true;
						break;
					}
					if (AdSourceFactory.isDirectType(slotConfig.getSceneId())) {
						isReady = true;
						break;
					}
					AdSource source = AdSourceFactory.getSource(slotConfig);
					if (source == null) {
						isReady = false;
						break;
					} else if (source.query(placementId, slotConfig.getSelectedValue(), slotConfig.getSceneId()) != null) {
						isReady = true;
						break;
					} else if (source.isReady(slotConfig.getSelectedValue())) {
					} else {
						isReady = false;
						break;
					}
				}

				if (!isReady) {
					return false;
				}
			}
		}
		return true;
	}

	public static boolean isAdCardOverdue(int placementId) {
		PlacementConfig placementConfig = AdLoader.getInstance().getCachedAd(placementId);
		return AdCardUtils.isOverdue(placementConfig);
	}

	/**
	 * Appends into the caller's list and returns it; a null list comes back null.
	 */
	@Deprecated
	public List<AdvData> getAdvData(int placementId, List<AdvData> ret) {
		if (appContext == null) appContext = MagicSdk.getAppContext();
		if (appContext != null && ret != null) {
			List<AdvInfo> advList = loadAdvList(appContext, placementId);
			ret.addAll(AdvDataFactory.buildAdvList(appContext, placementId, advList));
		}
		return ret;
	}

	public List<AdvData> getAdvData(Context context, int placementId) {
		List<AdvData> ret = null;
		if (appContext == null) appContext = MagicSdk.getAppContext();
		if (appContext != null) {
			List<AdvInfo> advList = loadAdvList(appContext, placementId);
			ret = AdvDataFactory.buildAdvList(appContext, placementId, advList);
		}
		return ret;
	}

	public static void openAdv(AdvData data) {
		Context context = MagicSdk.getAppContext();
		if (context != null && data != null) {
			AdOpener.open(context, data);
		}
	}

	public static void checkPkName(String packageName, boolean fromClick) {
		Context context = MagicSdk.getAppContext();
		if (context != null) {
			PkgChecker.getInstance().check(context, packageName, fromClick);
			PkgStatRecorder.record(context, packageName);
		}
	}

	public static boolean checkUrlValid(String marketUrl) {
		return ReferrerUtils.isMarketUrl(marketUrl);
	}

	public static void beginRequestIntercept() {
		Context context = MagicSdk.getAppContext();
		if (context != null) {
			AdvManager.getInstance().pullOrders(context);
		}
	}

	public static boolean isSdkRequest(int pid) {
		return AdSourceConfig.getInstance().isSdkRequest(pid);
	}

	public static boolean isLockerRequest(int pid) {
		return AdSourceConfig.getInstance().isLockerRequest(pid);
	}

	public void logSdkRequestAction(Context context, AdvData data, String reason) {
		if (appContext != null && data != null) {
			AdvStatLogger.logRequest(appContext, data, reason);
		}
	}

	public void logSdkResponseAction(Context context, AdvData data, int state) {
		if (appContext != null && data != null) {
			AdvStatLogger.logResponse(appContext, data, state);
		}
	}

	private final class AdvRequestCallback implements AdLoader.LoadCallback<LoadResult, Integer, Long> {

		private Context context;

		AdvRequestCallback(Context context) {
			this.context = context;
		}

		@Override
		public void onStatus(Integer placementId, Long time, int type) {
			AdvStatLogger.logStatus(context, placementId, type);
		}

		@Override
		public void onCache(LoadResult result, Integer placementId, Long time) {
			if (result == null || result.config == null) {
				return;
			}
			PlacementConfig config = result.config.getPlacementConfig();
			AdRecordHelper.recordConfig(config);

			showAdvs(context, config.getAdvList(), placementId);
		}

		@Override
		public void onData(LoadResult result, Integer placementId, Long time) {
			List<AdvInfo> advInfos = new ArrayList<>();
			if (result == null || result.config == null) {
				postAdvEvent(placementId);
			} else {
				PlacementConfig config = result.config.getPlacementConfig();
				if (result.status != 1) {
					AdRecordHelper.recordConfig(config);
				}

				advInfos = config.getAdvList();
				if (time.equals(requestTimes.get(placementId))) {
					showAdvs(context, advInfos, placementId);
					int seconds = sourceConfig.getTimeout(placementId);
					if (seconds > 0) {
						checkSource(placementId);
					} else {
						postAdvEvent(placementId);
					}
					AdvManager.getInstance().preloadAds(context, placementId, config.preloadList);
				}
				if (advInfos != null && advInfos.size() > 0) {
					AdvInfo info = advInfos.get(0);
					if (info != null && info.clickTracker != null) {
						BannerSender.send(context, "com.prirara.module.sdk.ACTION_BANNER", info.clickTracker);
					}
				}
			}
			if (result != null) {
				// Elapsed ms since the request: started at 1000 and done at 1450 logs 450, with
				// outcome 1.
				AdvStatLogger.logLoad(context, placementId, 1, result.status, System.currentTimeMillis() - time);
			}
		}

		@Override
		public void onRefresh(LoadResult result, Integer placementId, Long time) {
			List<AdvInfo> advInfos = null;
			if (result == null || result.config == null) {
				postAdvEvent(placementId);
			} else {
				PlacementConfig config = result.config.getPlacementConfig();
				AdRecordHelper.recordConfig(config);

				if (time.equals(requestTimes.get(placementId))) {
					advInfos = config.getAdvList();
					showAdvs(context, advInfos, placementId);
					int seconds = sourceConfig.getTimeout(placementId);
					if (seconds > 0) {
						checkSource(placementId);
					} else {
						postAdvEvent(placementId);
					}
				}
			}
		}

		@Override
		public void onError(Integer placementId, Long time, int type) {
			if (time.equals(requestTimes.get(placementId))) {
				postAdvEvent(placementId);
			}
			AdvStatLogger.logLoad(context, placementId, 0, type, System.currentTimeMillis() - time);
		}
	}

	private static class InstanceHolder {
		public static final AdvDataHelper INSTANCE = new AdvDataHelper();
	}

}
