/*
 * Loads and shows one interstitial for a single mid. load registers for EventBus data events, and
 * a matching event fetches the first available AdvData and reports the result to the callback.
 * scheduleShow opens a waiting window: data arriving while the timer flag is set is shown at once.
 * Otherwise the timeout clears the flag and the data waits for showNow. The shared lock guards
 * advData and callback; Java monitors are reentrant, so showNow can call fetchAdData while holding
 * it.
 */
package com.qihoo.adv.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdLoadTask implements AdTask {

    private final Object lock = new Object();

    private int mid;
    private AdvData advData;

    private AtomicBoolean timerStarted = null;
    private AtomicBoolean dataLoaded = null;
    private Handler handler = null;
    private boolean showScheduled = false;
    private AdCallback callback;

    /**
     * Runs on the main looper when the window ends. Clearing the flag after showIfReady means data
     * arriving later is cached but not shown automatically.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            showIfReady();
            timerStarted.compareAndSet(true, false);
        }
    };

    public AdLoadTask(int mid) {
        this.mid = mid;
        timerStarted = new AtomicBoolean(false);
        dataLoaded = new AtomicBoolean(false);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void load() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        handler.removeCallbacks(timeoutTask);
        timerStarted.set(false);
        dataLoaded.set(false);

        if (callback != null) {
            callback.onLoadStart();
        }
    }

    /**
     * EventBus calls this on a background thread. The callback is taken and cleared under lock, so
     * it is notified only once, outside the lock.
     */
    @Override
    public void onEventBackgroundThread(AdvEvent event) {
        if (mid == event.getMid()) {
            AdCallback cb;
            boolean loaded;
            synchronized (lock) {
                cb = callback;
                callback = null;
                fetchAdData();
                loaded = advData != null || dataLoaded.get();
            }
            if (cb != null) {
                cb.onLoadResult(loaded);
            }
        }
    }

    private void fetchAdData() {
        List<AdvData> datalist = AdvDataHelper.getInstance().getAdvData(AppContextHolder.getContext(), getMid());
        if (datalist != null && datalist.size() > 0) {
            synchronized (lock) {
                advData = datalist.get(0);
                // Only the first arrival since load or stop flips the flag and may trigger a show;
                // later events just replace advData.
                if (dataLoaded.compareAndSet(false, true)) {
                    showIfReady();
                }
            }
        }
    }

    @Override
    public void stop() {
        timerStarted.set(false);
        dataLoaded.set(false);
        handler.removeCallbacks(timeoutTask);

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public int getMid() {
        return mid;
    }

    @Override
    public void release() {
        synchronized (lock) {
            advData = null;
            if (callback != null) {
                callback = null;
            }
        }
    }

    @Override
    public boolean showNow() {
        synchronized (lock) {
            handler.removeCallbacks(timeoutTask);
            if (advData == null) {
                fetchAdData();
                if (advData == null) {
                    return false;
                }
            }

            // Shows directly when already on the main looper, otherwise posts the show to it.
            if (Looper.myLooper() == handler.getLooper()) {
                InterstitialAds.showAd(AppContextHolder.getContext(), advData);
            } else {
                // release() clears the field before the posted task runs, so keep a reference
                final AdvData data = advData;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        InterstitialAds.showAd(AppContextHolder.getContext(), data);
                    }
                });
            }

            // Returns true once the show has been made or posted, whatever showAd returns.
            release();
            return true;
        }
    }

    @Override
    public boolean scheduleShow(long dueTime) {
        // showScheduled is never cleared, so only the first call per task does anything; later
        // calls still return true. Example: scheduleShow(3000) before any data waits up to 3000
        // ms. Data at 1000 ms is shown at once and the timeout is cancelled, while data at 4000 ms
        // is only cached.
        if (!showScheduled) {
            showScheduled = true;
            if (timerStarted.compareAndSet(false, true)) {
                if (!dataLoaded.get()) {
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, dueTime);
                } else {
                    showIfReady();
                }
            }
        }
        return showScheduled;
    }

    @Override
    public void setCallback(AdCallback callback) {
        if (callback == null) {
            if (this.callback != null) {
                this.callback = null;
            }
        } else {
            this.callback = callback;
        }
    }

    private void showIfReady() {
        if (timerStarted.get() && dataLoaded.get()) {
            showNow();
        }
    }
}
