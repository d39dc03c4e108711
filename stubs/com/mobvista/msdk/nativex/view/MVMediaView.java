// Stand-in for the Mobvista SDK: only the members this app calls; no network ad is requested or shown.
package com.mobvista.msdk.nativex.view;

import android.content.Context;
import android.widget.FrameLayout;

import com.mobvista.msdk.out.Campaign;

public class MVMediaView extends FrameLayout {
    private Campaign campaign;

    public MVMediaView(Context context) {
        super(context);
    }

    public void setNativeAd(Campaign campaign) {
        this.campaign = campaign;
    }
}
