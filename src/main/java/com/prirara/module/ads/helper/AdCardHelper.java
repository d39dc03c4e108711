package com.prirara.module.ads.helper;

import android.view.View;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.R;
import com.prirara.module.ads.card.AdvViewDecorator;

public class AdCardHelper {
    /** Tags the card with its ad and decorates it with the ad's marks (sign, AdChoices, privacy). */
    public static void bindCard(View card, AdvData data) {
        card.setTag(R.id.tag_ads, data);
        AdvViewDecorator.bindAdMarks(card, data);
    }
}
