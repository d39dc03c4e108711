package com.prirara.module.ads.card2;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;

/**
 * The button area of a card: its text and colours, and the button's entrance when the config
 * animates it.
 */
final class AdvButtonHolder {
    private final FrameLayout layout;

    AdvButtonHolder(FrameLayout layout, AdvData data, AdvCardConfig config) {
        this.layout = layout;
    }

    void bindData(Object data, Object config) {
        AdvCardConfig cardConfig = (AdvCardConfig) config;
        boolean animated = cardConfig != null && cardConfig.btnAnimator != AdvCardConfig.BTN_ANIMATOR_0;
        layout.setVisibility(animated ? View.INVISIBLE : View.VISIBLE);
    }

    void finishAnimation() {
        layout.setVisibility(View.VISIBLE);
    }

    /** Puts the ad's button name on the card's button, in the config's colours. */
    static void bindButton(View itemView, AdvData data, AdvCardConfig config) {
        View view = itemView.findViewById(R.id.ads_btn);
        if (!(view instanceof TextView)) {
            return;
        }
        TextView button = (TextView) view;
        if (!TextUtils.isEmpty(data.btnName)) {
            button.setText(data.btnName);
        }
        if (config.btnTextColor != 0) {
            button.setTextColor(config.btnTextColor);
        }
        if (config.btnTextSize > 0) {
            button.setTextSize(config.btnTextSize);
        }
        if (config.btnColor != null && config.btnColor.length == 2 && (config.btnColor[0] != 0 || config.btnColor[1] != 0)) {
            GradientDrawable bg = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, config.btnColor);
            bg.setCornerRadius(config.btnCorner * itemView.getResources().getDisplayMetrics().density);
            button.setBackground(bg);
        }
    }
}
