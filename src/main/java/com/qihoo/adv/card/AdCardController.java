package com.qihoo.adv.card;

import android.view.ViewGroup;

import com.meldabex.adv.help.AdvDataHelper;

/**
 * Looks after the ad card a page shows for a placement: once the card has been used (clicked), the
 * placement is requested again so that a fresh ad is ready for the next card.
 */
public class AdCardController {
    private final int mid;
    private ViewGroup container;
    private boolean active;

    public AdCardController(int mid) {
        this.mid = mid;
    }

    /** The container now holds the placement's card. */
    public void bind(ViewGroup container) {
        this.container = container;
        this.active = true;
    }

    public void setActive(boolean active) {
        if (this.active && !active) {
            AdvDataHelper.getInstance().beginRequestAdvGroup(mid);
        }
        this.active = active;
    }
}
