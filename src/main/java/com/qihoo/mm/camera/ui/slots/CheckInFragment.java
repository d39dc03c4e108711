/*
 * Runs the check-in card: when the view is built it reads the stored check-in count and the
 * checked-in-today flag from SlotsPrefs to set up the card, and as the card's listener it handles
 * both taps. A check-in raises the count by one, adds coins, saves the new balance, reports it to
 * the host through notifyCallback and shows the reward dialog. The watch tap re-enables the host's
 * navigation and asks it to show page 2.
 */
package com.qihoo.mm.camera.ui.slots;

import android.view.LayoutInflater;
import android.view.View;

import com.qihoo.mm.camera.support.StatsReporter;

public class CheckInFragment extends BaseCardFragment implements CheckInCard.CheckInListener {

    private CheckInCard checkInCard;
    private LuckResultDialog rewardDialog;

    @Override
    protected View createCardView(LayoutInflater inflater) {
        // The dialog is built before the card so that showRewardToast can use it; creating it
        // needs the host activity.
        ensureDialog();

        checkInCard = new CheckInCard(getActivity());
        updateCheckInState();
        checkInCard.setCheckInListener(this);
        return checkInCard;
    }

    /**
     * A count of 3 or more always shows the done state with the watch button; below 3, the today
     * flag decides. Example: count 1 and not checked in today shows one yellow icon and an
     * available button, and leaves the watch container's visibility untouched.
     */
    private void updateCheckInState() {
        int state = SlotsPrefs.getLastCheckInCount();
        checkInCard.setViewState(state);
        if (state < 3) {
            if (SlotsPrefs.isCheckedInToday()) {
                checkInCard.showCheckInDone();
                checkInCard.setWatchBtnVisibility(View.VISIBLE);
            } else {
                checkInCard.showCheckInAvailable();
            }
        } else {
            checkInCard.showCheckInDone();
            checkInCard.setWatchBtnVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCheckIn() {
        // When offline, ensureNetwork has already shown its toast, and nothing is stored.
        if (!ensureNetwork()) return;

        StatsReporter.report(32014);
        int state = SlotsPrefs.getLastCheckInCount();
        // Example: stored count 2 gives next = 3 and adds 50 coins; count 0 gives next = 1 and
        // adds 10. showCheckInDone also records today as checked in.
        int next = state + 1;
        SlotsPrefs.setLastCheckInCount(next);
        checkInCard.setViewState(next);
        checkInCard.showCheckInDone();

        int coins = SlotsPrefs.getAvailableCoins();
        if (next == 3) {
            coins += 50;
            showRewardToast("50");
        } else {
            coins += 10;
            showRewardToast("10");
        }
        // The balance is saved before the host is told, so both hold the same value.
        SlotsPrefs.setAvailableCoins(coins);
        notifyCallback(coins);
    }

    @Override
    public void onWatchClick() {
        StatsReporter.report(32030);
        notifyCardAction();
        notifyCardProgress(2);
    }

    private void showRewardToast(String amount) {
        // The dialog is skipped while the activity is finishing, but the coins have still been
        // credited.
        if (getActivity() != null && !getActivity().isFinishing()) {
            rewardDialog.showWin(amount);
            rewardDialog.showWinOkOnly();
        }
    }

    private void ensureDialog() {
        if (rewardDialog == null) {
            rewardDialog = new LuckResultDialog(getActivity());
            // The listener is empty, so every result choice from this dialog is ignored.
            rewardDialog.setResultListener(new LuckResultDialog.ResultActionListener() {
                @Override
                public void onResultAction(int action) {
                }
            });
        }
    }
}
