/*
 * Loads per-placement ad configuration (keyed by mid) from memory, from disk through AdCache, or
 * from the server. loadAd checks network state and report limits, then loadWithFallback serves a
 * fresh cached config or calls requestAds. Results reach the caller only through LoadCallback. The
 * singleton holds the shared memory cache, the URL block list and the current dataMap. Disk writes
 * and dataMap loads are posted to one handler thread, so they run in order. handleAdvData records
 * updated ad ids on cached configs and then re-persists those configs.
 */
package com.prirara.module.sdk.adloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Message;

import com.prirara.module.kit.base.WeakHandler;
import com.prirara.module.kit.tools.NetworkUtils;
import com.prirara.module.sdk.ad.config.AdConfig;
import com.prirara.module.sdk.ad.config.AdConfigParser;
import com.prirara.module.sdk.adconfig.AdInfo2;
import com.prirara.module.sdk.data.model.ParamBundle;
import com.prirara.module.sdk.ad.policy.ConfigManager;
import com.prirara.module.sdk.base.BaseManager;
import com.prirara.module.sdk.bean.AdvInfo;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.NetworkCallbacks.ResponseCallback;
import com.prirara.module.sdk.network.impl.HeaderMap;
import com.prirara.module.sdk.network.impl.RequestImpl;
import com.prirara.module.sdk.stat.counter.AdStats;
import com.prirara.module.sdk.report.track.RequestErrorType;
import com.prirara.module.sdk.report.track.RequestTracker;
import com.prirara.module.sdk.util.DeviceUtils;
import com.prirara.module.sdk.util.common.PrefUtils;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.init.MagicSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 本模块，通过服务器去加载配置文件
 */
public class AdLoader extends BaseManager {
    private static final String TAG = AdLoader.class.getSimpleName();

    // 请求失败后的等待时间表
    @SuppressLint("UseSparseArrays")
    private static final Map<Integer, Integer> RETRY_DELAYS = new HashMap<>();

    static {
        // HTTP 500 and 504 block the request URL for 2 hours (2*60*60*1000 = 7,200,000 ms); other
        // failure statuses set no block.
        RETRY_DELAYS.put(500, 2 * 60 * 60 * 1000);
        RETRY_DELAYS.put(504, 2 * 60 * 60 * 1000);
    }

    /**
     * Hashtable keyed by mid, so reads and writes from the network callback and from callers are
     * synchronized per call.
     */
    private final Map<Integer, AdConfig> adCache;
    /**
     * Maps a request URL without the ex/ex2 parameters to an epoch-millisecond time; until that
     * time requestAds refuses that URL.
     */
    private final Map<String, Long> expiryTimes;
    /**
     * Handler on a looper from createLooper("adv-data"); every posted task runs there one at a
     * time.
     */
    private final WeakHandler handler;
    private ParamBundle dataMap;
    private ConfigManager configManager;

    /**
     * Private, so the only instance comes from InstanceHolder.
     */
    private AdLoader() {
        adCache = new Hashtable<>();
        expiryTimes = new Hashtable<>();
        configManager = ConfigManager.getInstance();
        handler = new WeakHandler<AdLoader>(this, createLooper("adv-data"));
    }

    /**
     * The holder class is initialized on first access, which creates the singleton lazily and
     * once.
     */
    public static AdLoader getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Loads asynchronously, so dataMap can still be null right after this returns. Calls made
     * before the posted task runs each queue another load.
     */
    public synchronized void loadDataMap(final Context context) {
        if (null == dataMap) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dataMap = AdCache.loadDataMap(context, "datamap");
                }
            });
        }
    }

    /**
     * Returns null when dataMap or its values are not loaded yet, or when the mid has no entry.
     */
    public Map<String, String> getDataByPlacement(int mid) {
        if (dataMap != null) {
            if (dataMap.values != null) {
                return dataMap.values.get(Integer.valueOf(mid));
            }
        }

        return null;
    }

    /**
     * 处理过期
     */
    private void putExpiry(String key, long expiry) {
        expiryTimes.put(key, expiry);
    }

    /**
     * Returns true only while a block time for the key is still in the future. An expired entry is
     * removed, so the next call returns false and the request goes ahead.
     */
    private boolean isCacheValid(int mid, String key) {
        if (expiryTimes.containsKey(key)) {
            long expiry = expiryTimes.get(key).longValue();
            if (System.currentTimeMillis() > expiry) {
                expiryTimes.remove(key);
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 向服务器请求广告配置，失败的地址在到期前不再请求
     */
    private void requestAds(final Context context, final LoadCallback<LoadResult, Integer, Long> callback,
                            final int mid, final long requestTime) {
        final String query = RequestParams.buildQuery(context, mid);
        final String url = HostConfig.getAHost() + "ads/?" + query;
        // A blocked URL is answered with REJECT_CODE through onStatus and then onError, and no
        // request is sent.
        if (isCacheValid(mid, url)) {
            callback.onStatus(mid, requestTime, AdError2.REJECT_CODE.getCode());
            callback.onError(mid, requestTime, AdError2.REJECT_CODE.getCode());
            return;
        }
        // The request is counted before it is sent, so failed requests are counted as well.
        AdStats.recordRequest(context, mid);
        // The ex and ex2 parameters are added after the block key is taken, so a block covers the
        // URL however those values change.
        final String reqUrl = url + "&ex=" + RequestParams.buildExtra(context, mid) + "&ex2=" + RequestParams.buildCommonExtra(context);
        RequestImpl.Builder builder = new RequestImpl.Builder();
        builder.get()
                .setUrl(reqUrl)
                .setTag("mid-" + mid)
                .setHeaders(HeaderMap.of(RequestParams.buildHeaders(context, dataMap)));
        NetworkManager.getUrl().send(builder.build(), new ResponseCallback() {
            @Override
            public void onSuccess(byte[] data) {
                try {
                    JSONObject json = new JSONObject(new String(data, "UTF-8"));
                    // A missing "result" reads as -1. Every value other than 1 is tracked as a
                    // failure, including 1000 and client codes.
                    int result = json.optInt("result", -1);
                    if (result != 1) {
                        RequestTracker.getInstance().track(context, mid, RequestErrorType.RequestFailed, result);
                    }
                    switch (result) {
                        // Result 1000 removes the mid's config from both the disk and memory
                        // caches before reporting the error.
                        case 1000:
                            AdCache.remove(context, String.valueOf(mid));
                            adCache.remove(Integer.valueOf(mid));
                            callback.onError(mid, requestTime, result);
                            break;
                        default:
                            // The timestamps are added to the JSON before it is persisted, so the
                            // saved copy carries them.
                            json.put("requestTime", requestTime);
                            json.put("responseTime", System.currentTimeMillis());
                            if (AdError2.isClientCode(result)) {
                                // "expired" is in seconds: 3600 blocks the URL until now +
                                // 3,600,000 ms, and a missing value gives 0, so the block lasts
                                // only until now.
                                long expiritime = json.optInt("expired") * 1000 + System.currentTimeMillis();
                                putExpiry(url, expiritime);
                                callback.onError(mid, requestTime, result);
                            } else {
                                // onData and persisting run even when the parsed config has no
                                // ads; only the cache, dataMap and policy updates need ads.
                                AdConfig config = AdConfigParser.parse(context, json);
                                if (hasAds(config)) {
                                    config.setMid(mid);
                                    adCache.put(mid, config);

                                    if (config.dataMap != null) {
                                        // 更新 dataMap
                                        dataMap = config.dataMap;
                                        /** 标记当前的 api type */
                                        if (dataMap != null) {
                                            PrefUtils.put(context, "real_time_api_version", dataMap.type);
                                        }
                                        persistJson(context, "datamap", json.optJSONObject("dataMap"));
                                    }
                                    if (config.policy != null) {
                                        configManager.update(context, config.policy, json.optJSONObject("config"));
                                        /** 记录当前 Slot 的 config version */
                                        PrefUtils.put(context, "config_version", config.policy.version);
                                    }
                                }
                                // Status 1 marks a network result; loadWithFallback uses 2 for
                                // memory and 3 for disk.
                                LoadResult loadResult = new LoadResult(config, 1);
                                callback.onData(loadResult, mid, requestTime);
                                // persist data
                                persistJson(context, String.valueOf(mid), json);
                            }
                            break;
                    }
                } catch (Throwable ignored) {
                    // Any failure in decoding, parsing or callbacks ends in onError with code -1.
                    callback.onError(mid, requestTime, -1);
                }
            }

            @Override
            public void onError(String error, int statusCode) {
                try {
                    // The caller gets onError first; a usable disk config may then follow through
                    // onRefresh.
                    callback.onError(mid, requestTime, statusCode);
                    RequestTracker.getInstance().track(context, mid, RequestErrorType.RequestFailed, statusCode);
                    // 采用 Cache 的方案，尝试重新获取缓存数据
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        // Falls back to the disk cache only when the network is up and the status
                        // is not 200, and reports it through onRefresh with status 1.
                        if (statusCode != 200) {
                            AdConfig cache = AdCache.loadConfig(context, mid);
                            if (hasAds(cache)) {
                                callback.onRefresh(new LoadResult(cache, 1), mid, requestTime);
                            }
                        }
                    }
                    // 记录失败点，等待下次加载
                    if (RETRY_DELAYS.containsKey(statusCode)) {
                        long expiritime = RETRY_DELAYS.get(statusCode).intValue() + System.currentTimeMillis();
                        putExpiry(url, expiritime);
                    }
                } catch (Throwable t) {
                    // do nothing
                }
            }
        });
        // Sent right after the request is handed to NetworkManager, whatever the request later
        // returns.
        callback.onStatus(mid, requestTime, 1);
    }

    /**
     * Writes run on the handler thread, so they happen after earlier posted tasks and never on the
     * caller's thread.
     */
    private synchronized void persistJson(final Context context, final String key, final JSONObject json) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdCache.save(context, key, json);
            }
        });
    }

    /**
     * Returns the shared cached instance, so changes to it affect every later caller;
     * getCachedAdCopy returns a copy instead.
     */
    public AdConfig getCachedAd(int mid) {
        return adCache.get(mid);
    }

    public AdConfig getCachedAdCopy(int mid) {
        AdConfig cache = adCache.get(mid);
        return cache != null ? cache.copy() : null;
    }

    /**
     * All work arrives as posted Runnables, so no message is handled here.
     */
    @Override
    public void handleMessage(Message msg) {
        // do nothing
    }

    /**
     * 根据网络情况加载广告，没有网络或超过上报限制时不加载
     */
    public void loadAd(final Context context, final LoadCallback<LoadResult, Integer, Long> callback,
                       final int mid, final long requestTime) {
        // Without a callback nothing can be reported, so the call returns before doing anything.
        if (null == callback) {
            return;
        }
        // On no network or a restricted device, NO_NETWORK_ERROR is sent through onStatus and then
        // onError.
        if (!NetworkUtils.isNetworkAvailable(context) || DeviceUtils.isRestricted(context)) {
            callback.onStatus(mid, requestTime, AdError2.NO_NETWORK_ERROR.getCode());
            callback.onError(mid, requestTime, AdError2.NO_NETWORK_ERROR.getCode());
            return;
        }
        if (configManager.isOverLimit(context, mid)) {
            callback.onStatus(mid, requestTime, AdError2.REJECT_OVER_LIMIT.getCode());
            callback.onError(mid, requestTime, AdError2.REJECT_OVER_LIMIT.getCode());
            return;
        }
        loadWithFallback(context, callback, mid, requestTime);
        // Counted once per load that passes the checks, whether it was served from cache or from
        // the network.
        AdStats.recordLoad(context);
    }

    private void loadWithFallback(Context context, LoadCallback<LoadResult, Integer, Long> callback,
                                  int mid, long requestTime) {
        // 先查内存缓存，再查磁盘缓存，都没有时请求网络
        AdConfig cacheOfMemory = adCache.get(mid);
        if (hasAds(cacheOfMemory)) {
            // A stale config has its materials cleared in place and is passed to onCache;
            // requestAds then fetches a fresh one through the same callback.
            boolean timedOut = needsRefresh(cacheOfMemory);
            if (timedOut) {
                cacheOfMemory.getMaterials().clear();
                callback.onCache(new LoadResult(cacheOfMemory, 2), mid, requestTime);
                // 同时进行加载
                requestAds(context, callback, mid, requestTime);
            } else {
                // A fresh memory hit marks its materials as cached and reports status 2 with no
                // network call.
                applyCacheFlag(cacheOfMemory, true);
                callback.onStatus(mid, requestTime, 2);
                callback.onData(new LoadResult(cacheOfMemory, 2), mid, requestTime);
            }
        } else {
            AdConfig cacheOfDisk = AdCache.loadConfig(context, mid);
            if (hasAds(cacheOfDisk)) {
                boolean timedOut = needsRefresh(cacheOfDisk);
                if (timedOut) {
                    cacheOfDisk.getMaterials().clear();
                    callback.onCache(new LoadResult(cacheOfDisk, 3), mid, requestTime);
                    // 同时进行加载
                    requestAds(context, callback, mid, requestTime);
                } else {
                    // A fresh disk hit is promoted to the memory cache, so the next load is served
                    // from memory with status 2.
                    cacheOfDisk.setMid(mid);
                    adCache.put(mid, cacheOfDisk);
                    applyCacheFlag(cacheOfDisk, true);
                    callback.onStatus(mid, requestTime, 3);
                    callback.onData(new LoadResult(cacheOfDisk, 3), mid, requestTime);
                }
            } else {
                // 网络加载数据
                requestAds(context, callback, mid, requestTime);
            }
        }
    }

    /**
     * A config counts only when its ad list is non-null and non-empty; a config with materials but
     * no ads is treated as absent.
     */
    private boolean hasAds(AdConfig cache) {
        return null != cache && cache.getAds() != null && (!cache.getAds().isEmpty());
    }

    /**
     * A config is refreshed when AdCache says it has expired or RequestParams says it is stale.
     */
    private boolean needsRefresh(AdConfig cache) {
        return AdCache.isExpired(cache) || RequestParams.isStale(cache);
    }

    /**
     * Sets the flag on each ad's primary material and on each entry of the materials list; null
     * entries are skipped.
     */
    private void applyCacheFlag(AdConfig cache, boolean isCache) {
        if (cache != null) {
            List<AdvInfo> arr = cache.getAds();

            if (arr != null && (!arr.isEmpty())) {
                for (AdvInfo data : arr) {
                    if (data == null) {
                        continue;
                    }
                    AdInfo2 ai = data.getPrimaryMaterial();
                    if (ai != null) {
                        ai.setCache(isCache);
                    }
                }
            }
            List<AdInfo2> arr2 = cache.getMaterials();
            if (arr2 != null && (!arr2.isEmpty())) {
                for (AdInfo2 ai : arr2) {
                    if (ai == null) {
                        continue;
                    }
                    ai.setCache(isCache);
                }
            }
        }
    }

    /**
     * 根据 AdvData 标记已更新的广告，并写回磁盘缓存
     */
    public void handleAdvData(Context context, List<AdvData> advList) {
        // Null or empty input returns early, so nothing is persisted.
        if (advList == null || advList.isEmpty()) {
            return;
        }

        List<AdConfig> confs = new ArrayList<AdConfig>();
        for (AdvData advData : advList) {
            final AdConfig config;
            // sid 2 uses the record's own mid, sid 0 uses MagicSdk's spare mid, and any other sid
            // is skipped.
            if (advData.sid == 2) {
                config = getCachedAd(advData.mid);
            } else if (advData.sid == 0) {
                config = getCachedAd(MagicSdk.getInstance().getSpareMid());
            } else {
                config = null;
            }

            if (config == null) {
                continue;
            }

            // 更新过的配置不再更新
            if (config.getUpdatedIds().contains(advData.adid)) {
                continue;
            }

            // 更新缓存
            config.addUpdatedId(advData.adid);

            // markUpdated receives the config's JSON and the adid while this object's lock is
            // held.
            synchronized (this) {
                // 同时写回disk 缓存
                AdConfigParser.markUpdated(config.toJson(), advData.adid);
            }

            // Collects each changed config once, so a config with several updated ads is persisted
            // once.
            if (!confs.contains(config)) {
                confs.add(config);
            }
        }

        // Each changed config is saved under its mid through the handler thread.
        for (AdConfig conf : confs) {
            persistJson(context, conf.getMid() + "", conf.toJson());
        }
        confs.clear();
    }


    /**
     * T is the result (LoadResult), V the mid and U the request time. onStatus carries 1, 2 or 3
     * for the load source, or an AdError2 code.
     */
    public interface LoadCallback<T, V, U> {

        void onData(T data, V mid, U tag);


        void onError(V mid, U tag, int statusCode);

        void onRefresh(T data, V mid, U tag);

        void onCache(T data, V mid, U tag);

        void onStatus(V mid, U tag, int result);

    }

    private static class InstanceHolder {

        public static final AdLoader INSTANCE = new AdLoader();

    }
}
