// Stand-in for the Parbat (CT) ad SDK: only the members this app calls; no network ad is requested or shown.
package com.parbat.ads.core;

import android.content.Context;
import android.view.View;

public class CTAdvanceNative extends CTNative {
    private String title;
    private String desc;
    private String iconUrl;
    private String imageUrl;
    private String rate;

    public CTAdvanceNative(Context context) {
        super(context);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getRate() {
        return rate;
    }

    public void addADLayoutToADContainer(View adLayout) {
        removeAllViews();
        addView(adLayout);
    }
}
