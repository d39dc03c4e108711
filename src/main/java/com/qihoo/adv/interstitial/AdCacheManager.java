/*
 * Keeps at most one ad task per mid in a process-wide map and decides when a cached task is shown,
 * replaced or dropped. Loading replaces any task already held for the mid. Each path that drops a
 * task calls stop and then release on it. Every map access happens while holding lock, so calls
 * from different threads do not interleave.
 */
package com.qihoo.adv.interstitial;

import com.qihoo.adv.card.AdvFrequencyUtil;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheManager {

    /**
     * The instance is created on the first call to getInstance, and class initialisation makes
     * that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final AdCacheManager instance = new AdCacheManager();
    }

    private final Object lock = new Object();
    private ConcurrentHashMap<Integer, AdTask> tasks = new ConcurrentHashMap<>();

    private AdCacheManager() {
    }

    public static AdCacheManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Fixed set of seven mids; popReadyAd and removeSpecialAds act only on these.
     */
    public static boolean isSpecialAdId(int mid) {
        return mid == 422 || mid == 423 || mid == 424 || mid == 458 || mid == 518 || mid == 1021 || mid == 577;
    }

    /**
     * Always returns true. An earlier task for the same mid is stopped and released first, so only
     * one stays registered for its events.
     */
    public boolean loadAd(int mid) {
        synchronized (lock) {
            removeAd(mid);
            AdTask t = new AdLoadTask(mid);
            t.load();
            tasks.put(mid, t);
        }

        return true;
    }

    public boolean loadAdWithCallback(int id, AdCallback callback) {
        synchronized (lock) {
            removeAd(id);

            AdTask t = new AdLoadTask(id);
            t.setCallback(callback);
            t.load();

            tasks.put(id, t);
        }

        return true;
    }

    /**
     * Returns false when nothing is cached for the mid, and true after the task was stopped,
     * released and removed.
     */
    public boolean removeAd(int mid) {
        synchronized (lock) {
            if (!tasks.containsKey(mid)) {
                return false;
            }

            AdTask t = tasks.remove(mid);
            t.stop();
            t.release();
        }

        return true;
    }

    public boolean popReadyAd() {
        synchronized (lock) {
            boolean isShow = false;
            Iterator<AdTask> it = tasks.values().iterator();
            // Tasks come in ConcurrentHashMap order, which is unspecified. Non-special mids are
            // skipped. The first special mid that fails the frequency check ends the whole scan
            // with false. The first task whose showNow succeeds is stopped, released and removed,
            // and true is returned.
            while (it.hasNext()) {
                AdTask t = it.next();
                if (!isSpecialAdId(t.getMid())) {
                    continue;
                }

                if (!AdvFrequencyUtil.shouldShowInsertAd(t.getMid())) {
                    break;
                }

                if (t == null) {
                    isShow = false;
                } else {
                    isShow = t.showNow();
                }

                if (isShow) {
                    t.stop();
                    t.release();
                    it.remove();
                    break;
                }
            }
            return isShow;
        }
    }

    public void removeSpecialAds() {
        synchronized (lock) {
            Iterator<AdTask> it = tasks.values().iterator();
            while (it.hasNext()) {
                AdTask t = it.next();
                if (isSpecialAdId(t.getMid())) {
                    t.stop();
                    t.release();
                    it.remove();
                }
            }
        }
    }

    public boolean takeReadyAd(int mid) {
        return showReadyAd(mid, false);
    }

    public boolean peekReadyAd(int mid) {
        return showReadyAd(mid, true);
    }

    /**
     * With keep true the entry stays in the map but has still been stopped and released, so a
     * later show must fetch its data again. An uncached mid or a refused frequency check returns
     * false without touching anything.
     */
    private boolean showReadyAd(int mid, boolean keep) {
        synchronized (lock) {
            boolean rlt = false;
            if (tasks.containsKey(mid) && AdvFrequencyUtil.shouldShowInsertAd(mid)) {
                AdTask t = keep ? tasks.get(mid) : tasks.remove(mid);
                rlt = t.showNow();
                t.stop();
                t.release();
            }
            return rlt;
        }
    }

    /**
     * Returns true when the mid is not cached at all, and false only when it is cached and the
     * frequency check refuses it.
     */
    public boolean scheduleAd(int mid, long dueTime) {
        synchronized (lock) {
            if (tasks.containsKey(mid)) {
                if (AdvFrequencyUtil.shouldShowInsertAd(mid)) {
                    AdTask t = tasks.get(mid);
                    if (t != null) {
                        t.scheduleShow(dueTime);
                    }
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    public void clearAll() {
        synchronized (lock) {
            Iterator<AdTask> it = tasks.values().iterator();
            while (it.hasNext()) {
                AdTask t = it.next();
                t.stop();
                t.release();
                it.remove();
            }
        }
    }
}
