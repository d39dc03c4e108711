/*
 * Runs the slot machine card. The start button calls startSpin, which chooses an argument from the
 * plays left and hands it to SlotsPlayView; the view reports back through onSpinStart and
 * onSpinEnd, where coins are added and one play is taken off. Results are shown in a single
 * LuckResultDialog that is created when first needed, and its action callback clears isPlaying and
 * reports stats. The lights and a first-play coin bonus run only while the card is visible. For
 * non-VIP users, interstitial ads with argument 526 are preloaded, shown after counted spins and
 * discarded on destroy.
 */
package com.qihoo.mm.camera.ui.slots;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.adv.interstitial.InterstitialAds;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.LocaleManager;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.slots.view.SlotsPlayView;
import com.qihoo.mm.camera.utils.vip.VipUtil;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.ClickGuard;
import com.qihoo360.mobilesafe.util.GradientUtils;

/**
 * Slot machine card. Plays left and coins live in SlotsPrefs; each counted spin costs one play.
 */
public class SlotsFragment extends BaseCardFragment implements View.OnClickListener, SlotsPlayView.PlayListener {

    private SlotsPlayView playView;
    private LocaleTextView startButton;
    private LuckResultDialog luckDialog;
    private View bgView;
    /**
     * True from onCreate until the first counted spin ends. While it is set, onSpinStart skips the
     * ad preload that onCreate has already done.
     */
    private boolean isFirstLaunch = false;
    /**
     * Whether the latest result paid coins; it picks the stat code reported for the play-again and
     * no-thanks actions.
     */
    private boolean hasWinnings = false;
    /**
     * Blocks new spins from the start button. It stays true after a counted spin until the result
     * dialog reports an action, and it is cleared at once when a spin ends uncounted.
     */
    private boolean isPlaying = false;
    /**
     * Cleared after the bonus is granted, so each fragment instance gives it at most once.
     */
    private boolean firstPlayPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLaunch = true;
        reportVipStatus();
    }

    @Override
    protected View createCardView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_slots_main, null);
        bindViews(view);
        return view;
    }

    private void reportVipStatus() {
        if (!VipUtil.isVip()) {
            InterstitialAds.preloadAd(526);
        }
    }

    // One-time bonus: 100 coins on the very first play, otherwise 5.
    private void giveFirstPlayCoins() {
        // The bonus needs all three conditions: this instance hasn't granted it, exactly 10 plays
        // are left, and the stored give-coins flag is unset. The flag is saved before anything is
        // credited.
        if (firstPlayPending && SlotsPrefs.getAvailablePlayTimes() ==10 && !SharedPrefs.getBoolean(AppContextHolder.getContext(), "slots_first_play_give_coins", false)) {
            SharedPrefs.putBoolean(AppContextHolder.getContext(), "slots_first_play_give_coins", true);
            boolean first = SharedPrefs.getBoolean(AppContextHolder.getContext(), "slots_first_play_slots", true);
            if (first) {
                SharedPrefs.putBoolean(AppContextHolder.getContext(), "slots_first_play_slots", false);
            }
            // Example: with first_play_slots still at its default of true and 20 coins stored, the
            // dialog shows 100 and the total becomes 120. With that flag already false, 5 coins
            // are given instead.
            int getCoins = first ? 100 : 5;
            ensureResultDialog();
            hasWinnings = true;
            luckDialog.showWinOk(String.valueOf(getCoins));
            int newCount = getCoins + SlotsPrefs.getAvailableCoins();
            SlotsPrefs.setAvailableCoins(newCount);
            notifyCallback(newCount);
            firstPlayPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The lights start and the bonus check runs only if this card is the visible page.
        if(getUserVisibleHint() && playView != null) {
            playView.startLights();
            giveFirstPlayCoins();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (playView != null) {
            playView.stopLights();
        }
    }

    private void bindViews(View view) {
        view.findViewById(R.id.title_tv).setBackgroundDrawable(AppContextHolder.getResources().getDrawable(R.drawable.ic_title_slots));
        playView = (SlotsPlayView) view.findViewById(R.id.slots_play_view);
        playView.setOnPlayListener(this);
        bgView = view.findViewById(R.id.bg_view);
        startButton = (LocaleTextView) view.findViewById(R.id.slots_start_btn);
        startButton.setOnClickListener(this);
        GradientUtils.setGradientBackground(bgView, getContext().getResources().getColor(R.color.color_FC5959), getContext().getResources().getColor(R.color.color_BC01B1), GradientDrawable.Orientation.BL_TR, 50f);
        GradientUtils.setGradientBackground(startButton, getContext().getResources().getColor(R.color.color_16EFEE), getContext().getResources().getColor(R.color.color_4166ff), GradientDrawable.Orientation.LEFT_RIGHT, 100f);
        updateStartText(SlotsPrefs.getAvailablePlayTimes());
    }

    private void updateStartText(int playsLeft) {
        String tip = LocaleManager.getInstance().getString(R.string.slots_start) + "(" + playsLeft + ")";
        startButton.setLocalText(tip);
    }

    @Override
    public void onSpinStart() {
        hasWinnings = false;
        // onCreate already preloaded an ad, so the preload is repeated only after the first
        // counted spin.
        if (!isFirstLaunch) {
            reportVipStatus();
        }
        notifyCardRefresh();
    }

    @Override
    public void onSpinEnd(int coinsGet) {
        // A spin counts only if the card is visible and the activity isn't finishing. Otherwise no
        // coins are added, no play is used and isPlaying is cleared right away.
        boolean result = getUserVisibleHint() && !getActivity().isFinishing();
        if (result) {
            if (isFirstLaunch) {
                isFirstLaunch = false;
            }
            if (!VipUtil.isVip()) {
                InterstitialAds.showCachedAd(526);
            }
            ensureResultDialog();
            // Example: with 30 coins and 10 plays, a 5-coin win stores 35 coins, sets plays to 9
            // and the button shows "(9)". A 0-coin result shows the lose panel with no message, so
            // it uses the generic sorry text.
            if (coinsGet > 0) {
                hasWinnings = true;
                luckDialog.showWin(String.valueOf(coinsGet));
                int newCount = SlotsPrefs.getAvailableCoins() + coinsGet;
                SlotsPrefs.setAvailableCoins(newCount);
                notifyCallback(newCount);
            } else {
                hasWinnings = false;
                luckDialog.showLose(null);
            }
            int playsLeft = SlotsPrefs.getAvailablePlayTimes() - 1;
            SlotsPrefs.setAvailablePlayTimes(playsLeft);
            updateStartText(playsLeft);
            notifyCardAction();
        } else {
            isPlaying = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint can arrive before createCardView has bound the views, hence the null
        // check. Becoming visible also runs the first-play bonus check.
        if(playView != null) {
            if(isVisibleToUser) {
                playView.startLights();
                giveFirstPlayCoins();
            }
            else {
                playView.stopLights();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.slots_start_btn: {
                boolean result = ensureNetwork();
                if (result) {
                    // A spin starts only when ensureNetwork passes and the tap isn't too close to
                    // the previous one.
                    result = !ClickGuard.isFastClick();
                    if (result) {
                        StatsReporter.report(32006);
                        startSpin();
                    }
                }
            }
            break;
            default:
                break;
        }
    }

    private void startSpin() {
        if (!isPlaying) {
            isPlaying = true;
            int playsLeft = SlotsPrefs.getAvailablePlayTimes();
            // With 9 or more plays left, a random number from 0 to 99 passes 5 to spin when even
            // and 10 when odd. From 1 to 8 plays left, spin gets 0. With none left, the oops panel
            // opens instead, and isPlaying stays true until that dialog reports an action.
            if (playsLeft > 8) {
                int luck = (int) (Math.random() * 100);
                playView.spin(luck % 2 == 0 ? 5 : 10);
            } else if (playsLeft <= 0) {
                ensureResultDialog();
                luckDialog.showOpps(LocaleManager.getInstance().getString(R.string.slots_tomorry_try));
            } else {
                playView.spin(0);
            }
        }
    }

    private void ensureResultDialog() {
        // A single dialog and listener are reused for every result. The listener reads hasWinnings
        // and isPlaying when an action arrives, not when the dialog is created.
        if (luckDialog == null) {
            luckDialog = new LuckResultDialog(getActivity());
            luckDialog.setResultListener(new LuckResultDialog.ResultActionListener() {
                @Override
                public void onResultAction(int type) {
                    switch (type) {
                        case 1: {
                            // This stat is reported only when the OK comes after running out of
                            // plays.
                            if (SlotsPrefs.getAvailablePlayTimes() <= 0) {
                                StatsReporter.report(32011);
                            }
                            isPlaying = false;
                            notifyCardAction();
                        }
                        break;
                        case 2: {
                            // A replay goes through the same network check as the start button,
                            // and it clears isPlaying first so startSpin is not blocked.
                            boolean result = ensureNetwork();
                            if (result) {
                                if (hasWinnings) {
                                    StatsReporter.report(32007);
                                } else {
                                    StatsReporter.report(32009);
                                }
                                isPlaying = false;
                                startSpin();
                            }
                        }
                        break;
                        case 3: {
                            if (hasWinnings) {
                                StatsReporter.report(32008);
                            } else {
                                StatsReporter.report(32010);
                            }
                            isPlaying = false;
                            notifyCardAction();
                        }
                        break;
                        case 4: {
                            isPlaying = false;
                            notifyCardAction();
                        }
                        break;
                        case 5: {
                            isPlaying = false;
                            StatsReporter.report(32029);
                            notifyCardAction();
                            // Passes 2, which is the position of the video card in SlotsActivity's
                            // page list.
                            notifyCardProgress(2);
                        }
                        break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (luckDialog != null) {
            // The listener is removed before dismissing, so the dismissal doesn't send action 4
            // into a destroyed fragment.
            luckDialog.setResultListener(null);
            luckDialog.dismiss();
            luckDialog = null;
        }
        InterstitialAds.discardAd(526);
    }
}
