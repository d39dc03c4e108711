/*
 * Implements the interstitial service inside the service process. requestInterstitial passes the
 * slot to AdvDataHelper to begin loading. showInterstitial moves to the main thread, looks up the
 * ad card view for the slot and attaches a SlotAdListener if the card is active; otherwise it
 * reports error code 2 at once. Ad events become type codes in sendCallBack, which broadcasts them
 * to every registered remote IAdListener. onDestroy drops pending posts and disables the listener
 * list.
 */
package com.prirara.module.inset;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.support.annotation.Keep;

import com.Pinkamena;
import com.prirara.module.ads.keep.AdvCardConfig;
import com.prirara.module.ads.keep.IContract;
import com.prirara.module.ads.keep.MagicAds;
import com.prirara.module.kit.base.WeakHandler;
import com.prirara.module.sdk.AdListener;
import com.meldabex.adv.help.AdvDataHelper;
import com.meldabex.adv.help.entity.AdvData;

public class NativeService extends INativeService.Stub implements InsetContract, WeakHandler.Callback {

    private Context context;
    private WeakHandler mHandler;
    /**
     * RemoteCallbackList keys listeners by their binder, so registering one listener twice keeps a
     * single entry, and it removes clients whose process dies.
     */
    private RemoteCallbackList<IAdListener> mRemoteCallbackList;

    public NativeService(Context context) {
        this.context = context;
        // Binder calls arrive on binder threads; posting through this main-looper handler runs ad
        // view work on the main thread.
        mHandler = new WeakHandler<>(this, Looper.getMainLooper());
        mRemoteCallbackList = new RemoteCallbackList<>();
    }

    @Override
    public void registerListener(IAdListener listener) {
        if (mRemoteCallbackList != null && listener != null) {
            mRemoteCallbackList.register(listener);
        }
    }

    @Override
    public void unregisterListener(IAdListener listener) {
        if (mRemoteCallbackList != null && listener != null) {
            mRemoteCallbackList.unregister(listener);
        }
    }

    @Override
    public void requestInterstitial(int slotId) {
        // Unlike showInterstitial, this runs directly on the calling thread.
        AdvDataHelper.getInstance().beginRequestAdvGroup(slotId);
    }

    @Override
    public void showInterstitial(final int slotId) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showInterstitialAd(slotId);
            }
        });
    }

    private void showInterstitialAd(final int slotId) {
        IContract.IAdvView<AdvData, AdvCardConfig> cardView = MagicAds.getAdCardView(context, slotId, null, null);
        // A missing or inactive card gives an immediate error callback (type 2) for the slot.
        if (cardView != null && cardView.isActiveAd()) {
            cardView.addAdListener(new SlotAdListener(slotId));
            Pinkamena.DianePie();
        } else {
            sendCallBack(slotId, 2);
        }
    }


    // type: 1 loaded, 2 error, 3 displayed, 4 clicked, 5 closed
    private void sendCallBack(int slotId, int type) {
        // beginBroadcast takes a snapshot of the listeners and returns their count. For example,
        // type 3 with slotId 7 calls onAdDisplayed(7) on each of them.
        int num = mRemoteCallbackList.beginBroadcast();
        for (int i = 0; i < num; i++) {
            try {
                mRemoteCallbackList.getBroadcastItem(i);
                switch (type) {
                    case 1:
                        mRemoteCallbackList.getBroadcastItem(i).onAdLoaded(slotId);
                        break;
                    case 3:
                        mRemoteCallbackList.getBroadcastItem(i).onAdDisplayed(slotId);
                        break;
                    case 4:
                        mRemoteCallbackList.getBroadcastItem(i).onAdClicked(slotId);
                        break;
                    case 2:
                        mRemoteCallbackList.getBroadcastItem(i).onError(slotId);
                        break;
                    case 5:
                        mRemoteCallbackList.getBroadcastItem(i).onAdClosed(slotId);
                        break;
                    default:
                        break;
                }
            } catch (Throwable e) {

            }
        }
        // Must follow every beginBroadcast, because a new broadcast cannot begin while one is
        // still open.
        mRemoteCallbackList.finishBroadcast();
    }

    /**
     * Only posted Runnables use mHandler; no messages are sent, so this is left empty.
     */
    @Override
    public void handleMessage(Message msg) {

    }


    @Keep
    public void onDestroy() {
        if (mHandler != null) {
            // A null token removes every pending Runnable, so a queued show does not run after
            // destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mRemoteCallbackList != null) {
            // kill unregisters all listeners, and after it later register calls are refused.
            mRemoteCallbackList.kill();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Cleans up when the object is collected, in case onDestroy was never called; cleanup may
        // then run twice.
        onDestroy();
        super.finalize();
    }

    /**
     * Turns the ad view callbacks for one slot into the type codes sendCallBack uses.
     */
    private final class SlotAdListener extends AdListener {
        private int slotId;

        SlotAdListener(int slotId) {
            this.slotId = slotId;
        }

        @Override
        public void onAdLoaded() {
            sendCallBack(slotId, 1);
        }

        @Override
        public void onError() {
            sendCallBack(slotId, 2);
        }

        @Override
        public void onAdDisplayed() {
            sendCallBack(slotId, 3);
        }

        @Override
        public void onAdClicked() {
            sendCallBack(slotId, 4);
        }

        @Override
        public void onAdClosed() {
            sendCallBack(slotId, 5);
        }
    }
}
