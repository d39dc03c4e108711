/*
 * Shows a dialog pinned to the bottom of the screen that compares the user's available coins, read
 * from SlotsPrefs, with the coin count passed in under the "gold_to_vip_counts" argument. It
 * offers a close button and a watch-video button. onCreate reads the argument before onCreateView
 * builds the views, so updateCoinViews can fill in both counts once the text views are bound. Each
 * click reports a stats event and dismisses the dialog; the watch-video click also opens the slots
 * screen, but only while the fragment is still attached to an activity.
 */
package com.qihoo.mm.camera.ui.vip;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.GradientUtils;

public class VipGuideDialog extends BaseDialogFragment implements View.OnClickListener {

    private LocaleTextView coinCountText;
    private View watchVideoButton;
    /**
     * Coins required, taken from the arguments; it stays 0 when no arguments were supplied, and
     * the need-coins text then shows 0.
     */
    private int goldToVipCount;
    private LocaleTextView currentCoinsText;
    private LocaleTextView vipNeedCoinsText;
    private LocaleTextView watchVideoText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.App_Dialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // getInt returns 0 when the key is absent.
            goldToVipCount = bundle.getInt("gold_to_vip_counts");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = getDialog().getWindow();
        // The content frame is passed only so layout params can be generated; attachToRoot is
        // false because the dialog fragment attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.vip_guide_video_dialog, (ViewGroup) window.findViewById(android.R.id.content), false);
        // The window is full width and as tall as its content, sits at the bottom, and ignores
        // taps outside it, so it closes through its buttons.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        getDialog().setCanceledOnTouchOutside(false);

        coinCountText = (LocaleTextView) rootView.findViewById(R.id.slots_coin_count);
        watchVideoButton = rootView.findViewById(R.id.vip_watch_video);
        // Both gradient stops use the same colour, so GradientUtils gives the button a flat fill
        // rather than a visible gradient.
        GradientUtils.setGradientBackground(watchVideoButton,
                AppContextHolder.getContext().getResources().getColor(R.color.color_FC5959),
                AppContextHolder.getContext().getResources().getColor(R.color.color_FC5959),
                GradientDrawable.Orientation.LEFT_RIGHT, 100.0F);

        currentCoinsText = (LocaleTextView) rootView.findViewById(R.id.current_coins);
        vipNeedCoinsText = (LocaleTextView) rootView.findViewById(R.id.vip_need_coins);
        watchVideoText = (LocaleTextView) rootView.findViewById(R.id.guide_watch_video_text);
        watchVideoText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game), null);
        // Must run after all three count views are looked up, because updateCoinViews writes to
        // them.
        updateCoinViews();
        rootView.findViewById(R.id.vip_dialog_close).setOnClickListener(this);
        watchVideoButton.setOnClickListener(this);

        return rootView;
    }


    /**
     * Reads the balance once and writes it to both balance views, then shows the required count.
     * For example, 120 available and goldToVipCount 500 show "120", "120" and "500", with a gold
     * icon to the left of the second and third.
     */
    private void updateCoinViews() {
        int availableCoins = SlotsPrefs.getAvailableCoins();
        coinCountText.setText(String.valueOf(availableCoins));
        currentCoinsText.setText(String.valueOf(availableCoins));
        currentCoinsText.setCompoundDrawablesWithIntrinsicBounds(
                AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game_gold), null, null, null);
        vipNeedCoinsText.setText(String.valueOf(goldToVipCount));
        vipNeedCoinsText.setCompoundDrawablesWithIntrinsicBounds(
                AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game_gold), null, null, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vip_dialog_close:
                // The stats event is sent before dismiss; without an activity the watch-video
                // branch skips the launch but still dismisses.
                StatsReporter.report(25035);
                dismiss();
                break;
            case R.id.vip_watch_video:
                StatsReporter.report(25036);
                if (getActivity() != null) {
                    IntentLauncher.startSlots(getActivity(), 4);
                }
                dismiss();
                break;
        }
    }
}
