/*
 * Runs the wheel game. A start tap goes through spendCoinsForSpin, which checks the network,
 * whether the wheel is already spinning and fast clicks, then either charges 10 coins and starts
 * the spin or shows a not-enough-coins dialog. The layout's callbacks lock navigation and show the
 * mask when a spin starts, and when it ends they show the cached interstitial for non-VIP users
 * and unlock again. Win and lose callbacks show the result dialog and apply the signed amount to
 * the balance, clamped at zero. adPending tracks whether the ad preloaded in onCreate has been
 * shown yet, so that a new preload happens only after that.
 */
package com.qihoo.mm.camera.ui.slots;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.view.LuckPanLayout;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.util.ClickGuard;

/**
 * Fragment managing the Luck Pan game in the store slots feature.
 *
 *  - Preloads an ad for non-VIP users on create and shows it after spins.
 *  - Each spin costs 10 coins; wins and losses change the coin balance.
 *  - Shows win/lose dialogs with reward amounts.
 */
public class LuckPanFragment extends BaseCardFragment {

    private LuckPanLayout luckPanLayout;
    private LuckResultDialog rewardDialog;
    /**
     * Looked up once, when the fragment is constructed.
     */
    private LocaleManager localeManager = LocaleManager.getInstance();
    /**
     * True from onCreate's preload until the first spin end that shows the ad.
     */
    private boolean adPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set even for VIP users, for whom no ad is preloaded.
        adPending = true;
        showAdIfNotVip();
    }

    private void showAdIfNotVip() {
        if (!VipUtil.isVip()) {
            InterstitialAds.preloadAd(527);
        }
    }

    @Override
    protected View createCardView(LayoutInflater inflater) {
        luckPanLayout = new LuckPanLayout(getContext());
        luckPanLayout.setOnLuckPanLayoutListener(new LuckPanLayout.OnLuckPanLayoutListener() {
            @Override
            public void onStartClick() {
                spendCoinsForSpin();
            }

            @Override
            public void onSpinStart() {
                // Preload another ad once the previous one has been shown.
                if (!adPending) {
                    showAdIfNotVip();
                }
                notifyCardRefresh();
                luckPanLayout.showMask();
            }

            @Override
            public void onSpinEnd() {
                // Show the ad for non-VIP users, then restore navigation.
                if (!VipUtil.isVip() && getActivity() != null && !getActivity().isFinishing()) {
                    if (adPending) {
                        adPending = false;
                    }
                    InterstitialAds.showCachedAd(527);
                }
                // Navigation is unlocked whether or not an ad was shown.
                notifyCardAction();
                luckPanLayout.hideMask();
            }

            @Override
            public void onLost(int loseAmount) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ensureDialog();
                    // The dialog shows the magnitude, while the signed value goes to
                    // applyCoinDelta, so a negative amount lowers the balance.
                    rewardDialog.showLose("" + Math.abs(loseAmount));
                }
                applyCoinDelta(loseAmount);
            }

            @Override
            public void onWin(int winAmount) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    ensureDialog();
                    // The dialog needs a live activity, but the winnings are applied either way.
                    rewardDialog.showWin("" + winAmount);
                }
                applyCoinDelta(winAmount);
            }
        });
        return luckPanLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (luckPanLayout != null) {
                luckPanLayout.hideMask();
            }
        } else {
            if (luckPanLayout != null) {
                luckPanLayout.stopPan();
            }
        }
    }

    private void applyCoinDelta(int delta) {
        int total = SlotsPrefs.getAvailableCoins() + delta;
        // Example: a balance of 5 with a delta of -20 gives -15, which is stored as 0.
        if (total < 0) total = 0;
        SlotsPrefs.setAvailableCoins(total);
        notifyCallback(total);
    }

    private void spendCoinsForSpin() {
        if (!ensureNetwork()) return;
        // Repeated or mid-spin taps are ignored before any stats event is sent.
        if (luckPanLayout.isSpinning() || ClickGuard.isFastClick()) return;

        StatsReporter.report(32015);

        int balance = SlotsPrefs.getAvailableCoins();
        // Example: a balance of 8 only shows the dialog and charges nothing; a balance of 25
        // stores 15 and tells the host before the wheel starts.
        if (balance < 10) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                ensureDialog();
                rewardDialog.showOpps(localeManager.getString(R.string.slots_not_enough_coins));
            }
        } else {
            balance -= 10;
            SlotsPrefs.setAvailableCoins(balance);
            notifyCallback(balance);
            luckPanLayout.startSpin();
            luckPanLayout.spinToLost();
        }
    }

    private void ensureDialog() {
        // The dialog is built only when there is an activity; callers check getActivity first, so
        // it exists when they use it.
        if (rewardDialog == null && getActivity() != null) {
            rewardDialog = new LuckResultDialog(getActivity());
            rewardDialog.setResultListener(new LuckResultDialog.ResultActionListener() {
                @Override
                public void onResultAction(int choice) {
                    // Choice 1 reports only when coins are short; 2 reports by whether a prize was
                    // won and spins again; 3 only reports; 5 unlocks navigation and jumps to page
                    // 2.
                    switch (choice) {
                        case 1:
                            if (SlotsPrefs.getAvailableCoins() < 10) {
                                StatsReporter.report(32020);
                            }
                            break;
                        case 2:
                            if (luckPanLayout.hasPrize()) {
                                StatsReporter.report(32016);
                            } else {
                                StatsReporter.report(32018);
                            }
                            spendCoinsForSpin();
                            break;
                        case 3:
                            if (luckPanLayout.hasPrize()) {
                                StatsReporter.report(32017);
                            } else {
                                StatsReporter.report(32019);
                            }
                            break;
                        case 5:
                            StatsReporter.report(32031);
                            notifyCardAction();
                            notifyCardProgress(2);
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached ad is discarded and the wheel stopped when the fragment is destroyed.
        InterstitialAds.discardAd(527);
        if (luckPanLayout != null) {
            luckPanLayout.stopPan();
        }
    }
}
