/*
 * Connects the video card to a VideoLoader created in onCreate and released in onDestroy. A play
 * request, whether from a card tap, the dialog's replay choice or a ready VideoEvent while the
 * card is on screen, goes through loadVideo, which checks the network, drops any open reward
 * dialog and calls load. The loader answers through the VideoLoadListener methods; a successful
 * result credits 50 coins through addReward, which saves the balance in SlotsPrefs, tells the host
 * and shows the reward dialog. pendingLoad lets a load requested before the view exists start in
 * onViewCreated, and keeps canShowVideo true until a result arrives.
 */
package com.qihoo.mm.camera.ui.slots;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.eventbus.VideoEvent;
import com.qihoo.mm.camera.kt.video.VideoLoader;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.view.SlotsPlayView;
import com.qihoo360.mobilesafe.util.ToastHelper;

import de.greenrobot.event.EventBus;

/**
 * {@code IncentiveVideoFragment} controls the incentivized video card shown in the
 * slots experience. It wires the buttons of the hosting {@link IncentiveVideoCard}
 * to the {@link VideoLoader}, listens for playback results, and rewards the user
 * with coins shown in a {@link LuckResultDialog}.
 */
public class IncentiveVideoFragment extends BaseCardFragment implements VideoLoader.VideoLoadListener, IncentiveVideoCard.PlayListener {

    /**
     * Set only by setPendingLoad and cleared by the next onLoadResult, whether it succeeds or
     * fails.
     */
    private boolean pendingLoad = false;
    private VideoLoader videoLoader;
    private LuckResultDialog rewardDialog;

    public void setPendingLoad() {
        pendingLoad = true;
    }

    // ==================== Lifecycle ====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One loader per fragment instance; onDestroy releases it.
        videoLoader = VideoLoader.instance.create(528, 1);
        videoLoader.setListener(this);

        // EventBus throws if the same subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected View createCardView(LayoutInflater inflater) {
        IncentiveVideoCard videoCard = new IncentiveVideoCard(getContext());
        videoCard.setOnPlayListener(this);
        return videoCard;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A load requested before the view existed starts here, once the card is in place.
        if (pendingLoad) {
            loadVideo(true);
        }
    }

    /**
     * Requests the video through the loader.
     */
    @Override
    public void onPlayRequested() {
        loadVideo(true);
    }

    // ==================== Video loading ====================

    private void loadVideo(boolean show) {
        // Offline, the user sees the no-network toast from ensureNetwork and then the loading
        // message, and no load is started.
        if (!ensureNetwork()) {
            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.slots_video_loading));
            return;
        }

        // A leftover result dialog is closed and dropped; ensureDialog builds a fresh one on the
        // next reward.
        if (rewardDialog != null) {
            rewardDialog.dismiss();
            rewardDialog = null;
        }
        videoLoader.load(show);
    }

    @Override
    public void addReward(int coins) {
        // Coins are credited only while the fragment's user-visible hint is set; otherwise the
        // reward is dropped.
        boolean loaded = getUserVisibleHint() && !getActivity().isFinishing();
        if (loaded) {
            ensureDialog();

            if (getActivity() != null && !getActivity().isFinishing()) {
                rewardDialog.showWin(String.valueOf(coins));
            }

            // Credit accumulated coins
            int balance = SlotsPrefs.getAvailableCoins() + coins;
            SlotsPrefs.setAvailableCoins(balance);
            notifyCallback(balance);
        }
    }

    private void ensureDialog() {
        if (rewardDialog == null) {
            rewardDialog = new LuckResultDialog(getActivity());
            rewardDialog.setResultListener(new LuckResultDialog.ResultActionListener() {
                @Override
                public void onResultAction(int choice) {
                    // Choice 2 reports a stat and plays again; choice 3 only reports; any other
                    // choice is ignored.
                    switch (choice) {
                        case 2:
                            StatsReporter.report(32027);
                            onPlayRequested();
                            break;
                        case 3:
                            StatsReporter.report(32028);
                            break;
                    }
                }
            });
            rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Closing the reward dialog re-enables the host's card navigation.
                    notifyCardAction();
                }
            });
        }
    }

    // ==================== Lifecycle cleanup ====================

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is cleared and the reference dropped so the dialog does not outlive the
        // view; ensureDialog rebuilds it when needed.
        if (rewardDialog != null) {
            rewardDialog.dismiss();
            rewardDialog.setResultListener(null);
            rewardDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (videoLoader != null) {
            videoLoader.release();
        }
    }

    // ==================== VideoLoadListener callbacks ====================

    @Override
    public void onLoadResult(boolean success) {
        // Success always pays a fixed 50 coins and clears any pending load.
        if (success) {
            pendingLoad = false;
            addReward(50);
            return;
        }

        // The failure toast appears only if the card is on screen or a load was pending;
        // pendingLoad is then cleared, so later failures stay silent unless the card is visible.
        if (canShowVideo()) {
            ToastHelper.getInstance().show(LocaleManager.getInstance().getString(R.string.slots_video_loading));
        }
        if (pendingLoad) {
            pendingLoad = false;
        }
    }

    @Override
    public boolean canShowVideo() {
        // A pending load counts as showable even while the card is off screen.
        return isCardVisible() || pendingLoad;
    }

    @Override
    public void showVideoLoadedToast() {
        ToastHelper.getInstance().show(getString(R.string.video_loaded_now));
    }

    // ==================== Events ====================

    public void onEventMainThread(VideoEvent event) {
        // A ready video starts playing only if this card is the one on screen.
        boolean loaded = isCardVisible();
        if (event.isReady() && loaded) {
            onPlayRequested();
        }
    }
}
