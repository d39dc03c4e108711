package com.prirara.module.ads.keep;

import android.view.View;

/**
 * The complaint ("report this ad") popup of an ad card.
 */
public interface Complain {
    interface ComplainListener {
        void onPopupDismiss();

        void onPopupClick(View view);

        void onComplainClick(View view);
    }
}
