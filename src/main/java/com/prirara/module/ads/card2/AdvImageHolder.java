package com.prirara.module.ads.card2;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.prirara.module.ads.keep.AdvCardConfig;

/**
 * The image area of a card: loads the ad's main image, and keeps the area hidden until the card's
 * image animation ends when the config asks for one; without an image it stays hidden.
 */
final class AdvImageHolder {
    private final FrameLayout layout;
    private boolean hasImage;

    AdvImageHolder(FrameLayout layout, AdvData data, AdvCardConfig config) {
        this.layout = layout;
    }

    void bindData(Object data, Object config) {
        AdvCardConfig cardConfig = (AdvCardConfig) config;
        boolean animated = cardConfig != null && cardConfig.imageAnimator != 0;
        hasImage = !TextUtils.isEmpty(((AdvData) data).creatives);
        layout.setVisibility(!hasImage ? View.GONE : animated ? View.INVISIBLE : View.VISIBLE);
    }

    void finishAnimation() {
        if (hasImage) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /** Shows the ad's creative in the card's image view; without one the image area is hidden. */
    static void loadImage(ImageView imageView, View itemView, AdvData data) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(data.creatives)) {
            View area = itemView.findViewById(R.id.ads_image_layout);
            if (area != null) {
                area.setVisibility(View.GONE);
            }
            return;
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(imageView.getContext()).load(data.creatives).into(imageView);
    }
}
