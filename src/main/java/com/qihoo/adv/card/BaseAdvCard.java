/*
 * Abstract card that requests ads for one group and shows the first result once a view is ready.
 * startRequest marks a request in flight, registers on EventBus and asks the data helper for the
 * group. The matching AdvEvent arrives on a background thread, which has the helper fill advList
 * and posts refreshTask to the main thread. refreshTask takes the first ad, sets loaded, calls
 * tryShow, clears requesting and reports to the callback. Subclasses supply the container and set
 * viewReady.
 */
package com.qihoo.adv.card;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.AdvCardType;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.eventbus.AdvEvent;
import com.qihoo.adv.AdvUtils;
import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseAdvCard {

    protected AdvCallback listener;
    protected AtomicBoolean requesting;
    protected AtomicBoolean loaded;
    protected AtomicBoolean viewReady;
    protected AdvData advData;
    protected List<AdvData> advList;

    protected ViewGroup container = null;
    protected int groupId = -1;

    /**
     * Main-thread handler, so refreshTask, the tryShow it calls, and onResult all run on the UI
     * thread.
     */
    protected Handler mainHandler;

    public BaseAdvCard(int mid) {
        groupId = mid;
        requesting = new AtomicBoolean(false);
        loaded = new AtomicBoolean(false);
        viewReady = new AtomicBoolean(false);
        advList = new ArrayList<>();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public void setListener(AdvCallback listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Returns true only when a request starts. Two calls in a row without force give true and then
     * false, until refreshTask clears requesting. force drops the mark and starts a new request.
     */
    public boolean startRequest(boolean force) {
        boolean result = false;
        if (force) {
            requesting.set(false);
        }
        if (!requesting.get()) {
            requesting.set(true);
            loaded.set(false);
            // VIP users send no request and do not register; an empty result is posted instead.
            if (!VipUtil.isVip()) {
                // The check matters because EventBus rejects registering the same subscriber twice
                // with an exception.
                if (!EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().register(this);
                }
                AdvDataHelper.getInstance().beginRequestAdvGroup(groupId);
            } else {
                // The VIP path empties the list, so refreshTask reports onResult(false) on the
                // main thread.
                AdvUtils.clearAdvList(advList);
                mainHandler.post(refreshTask);
            }
            if (listener != null) {
                listener.onStart();
            }
            result = true;
        }
        return result;
    }

    public void onEventBackgroundThread(AdvEvent advEvent) {
        // Events for other groups are ignored, and the card stays registered for its own group.
        if (VipUtil.isVip() || advEvent.getMid() != groupId) {
            return;
        }
        System.currentTimeMillis();
        // Unregistering after the first matching event means later events for the group are missed
        // until startRequest registers again.
        EventBus.getDefault().unregister(this);
        AdvUtils.clearAdvList(advList);
        AdvDataHelper.getInstance().getAdvData(advEvent.getMid(), advList);
        // Removing any pending refresh first collapses several quick events into one run.
        mainHandler.removeCallbacks(refreshTask);
        mainHandler.post(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            boolean hasAdv = false;
            // An empty list leaves loaded false, as startRequest set it, so nothing is drawn.
            // requesting is still cleared and onResult(false) is still sent.
            if (EmptyUtil.isNotEmpty(advList)) {
                hasAdv = true;
                advData = advList.get(0);
                loaded.set(true);
                tryShow();
            }
            requesting.set(false);
            if (listener != null) {
                listener.onResult(hasAdv);
            }
        }
    };

    protected synchronized void tryShow() {
        if (viewReady.get() && loaded.get()) {
            bindAd(advData);
        }
    }

    /**
     * Default binding builds the card through createAdView and hands it to addAdView. It ignores
     * data and uses advData instead.
     */
    protected boolean bindAd(AdvData data) {
        View v = createAdView();
        if (v != null) {
            addAdView(v);
        }
        return true;
    }

    protected AdvCardConfig createCardConfig() {
        AdvCardConfig config = new AdvCardConfig();
        config.isComplain = false;
        config.cardStyle = 0;
        return config;
    }

    protected AdvCardType getCardType() {
        return AdvCardType.TYPE_CAMERA;
    }

    public abstract void addAdView(View v);

    protected View createAdView() {
        AdvCardConfig config = createCardConfig();
        config.textColor = 0xFF4A4A4A;
        config.titleColor = 0xFF4A4A4A;
        config.btnCorner = 0;
        config.btnColor[0] = 0xFF14D6BD;
        config.btnTextColor = 0xFFFFFFFF;
        config.beginColor = 0xFAFAFAFA;
        if (AdvUtils.isSidThree(advData)) {
            config.beginColor = 0xFFffffff;
            config.endColor = 0x3d000000;
        }
        // A null view adds nothing. A click starts a new request without force, so clicks made
        // while a request is in flight have no effect.
        IContract.IAdvView<AdvData, AdvCardConfig> it = MagicAds.getAdCardView(AppContextHolder.getContext(), advData, getCardType(), config);
        if (it == null) {
            return null;
        } else {
            it.addAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    startRequest(false);
                }
            });
            return it.getItemView();
        }
    }

    /**
     * onStart is called on whatever thread calls startRequest; onResult is always posted to the
     * main thread.
     */
    public interface AdvCallback {
        void onStart();

        void onResult(boolean hasAdv);
    }
}
