/*
 * Bottom-anchored dialog shown when the user lacks coins for the gold VIP exchange: it shows the
 * coin balance from SlotsPrefs, the required amount passed in the gold_to_vip_counts argument, and
 * the shortfall. The argument must be set before the dialog is created, since onCreate stores it
 * and onCreateView then calls updateCoinCounts. The watch-video button opens the slots screen and
 * both buttons dismiss the dialog.
 */
package com.qihoo.mm.camera.ui.vip;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.mm.camera.BaseDialogFragment;
import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.locale.widget.LocaleTextView;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.GradientUtils;

public class VipCoinsNotEnoughDialog extends BaseDialogFragment implements View.OnClickListener {

    private int goldToVipCount;
    private LocaleTextView coinCountView;
    private View watchVideoButton;
    private LocaleTextView stillNeedView;
    private LocaleTextView goldToVipView;
    private LocaleTextView watchVideoHintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(1, R.style.App_Dialog);
        Bundle bundle = this.getArguments();
        if(bundle != null) {
            // Without arguments goldToVipCount stays 0, so the required count shows 0 and no
            // shortfall is written.
            this.goldToVipCount = bundle.getInt("gold_to_vip_counts");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        // Inflated against the dialog's content view for layout params but not attached; the
        // returned view becomes the dialog content.
        View contentView = inflater.inflate(R.layout.vip_coins_not_enough_layout, (ViewGroup)window.findViewById(android.R.id.content), false);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content, pinned
        // to the bottom edge.
        window.setLayout(-1, -2);
        window.setGravity(Gravity.BOTTOM);
        // Touches outside the window do not cancel it.
        this.getDialog().setCanceledOnTouchOutside(false);
        this.coinCountView = (LocaleTextView)contentView.findViewById(R.id.slots_coin_count);
        this.watchVideoButton = contentView.findViewById(R.id.vip_watch_video);
        GradientUtils.setGradientBackground(this.watchVideoButton, AppContextHolder.getContext().getResources().getColor(R.color.color_FC5959), AppContextHolder.getContext().getResources()
                .getColor(R.color.color_FC5959), GradientDrawable.Orientation.LEFT_RIGHT, 100.0F);
        this.stillNeedView = (LocaleTextView)contentView.findViewById(R.id.still_need_coins);
        this.stillNeedView.setCompoundDrawablesWithIntrinsicBounds(AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game_gold), null, null, null);
        this.goldToVipView = (LocaleTextView)contentView.findViewById(R.id.gold_to_vip_num);
        this.watchVideoHintView = (LocaleTextView)contentView.findViewById(R.id.not_enough_watch_video_text);
        this.watchVideoHintView.setCompoundDrawablesWithIntrinsicBounds(null, null, AppContextHolder.getResources().getDrawable(R.drawable.ic_16dp_game), null);
        this.updateCoinCounts();
        contentView.findViewById(R.id.vip_dialog_close).setOnClickListener(this);
        this.watchVideoButton.setOnClickListener(this);
        return contentView;
    }

    private void updateCoinCounts() {
        int coinCounts = SlotsPrefs.getAvailableCoins();
        this.coinCountView.setText(String.valueOf(coinCounts));
        this.goldToVipView.setText(String.valueOf(this.goldToVipCount));
        // Example: 500 needed with 320 held shows 180. When the balance covers the cost the view
        // keeps its layout text.
        if(this.goldToVipCount > coinCounts) {
            this.stillNeedView.setText(String.valueOf(this.goldToVipCount - coinCounts));
        }

    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.vip_watch_video:
                StatsReporter.report(29022);
                // The slots screen is started only while attached to an activity; the dialog is
                // dismissed either way.
                if(this.getActivity() != null) {
                    IntentLauncher.startSlots(this.getActivity(), 4);
                }
                this.dismiss();
                break;
            case R.id.vip_dialog_close:
                StatsReporter.report(29021);
                this.dismiss();
        }

    }
}
