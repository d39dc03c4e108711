package com.prirara.module.ads.helper;

import android.view.View;
import android.widget.FrameLayout;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.ads.card.AdvCardFactory;
import com.prirara.module.ads.keep.Complain;

public class ComplainHelper {
    /** Opens the "report this ad" popup at the complaint icon. */
    public static void showComplain(View anchor, View cardView, FrameLayout container, AdvData data,
                                    Complain.ComplainListener listener, boolean complain) {
        AdvCardFactory.showComplaintPopup(anchor, cardView, container, data, listener, complain);
    }
}
