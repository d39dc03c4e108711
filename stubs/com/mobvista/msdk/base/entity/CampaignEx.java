// Stand-in for the Mobvista SDK: only the members this app calls; no network ad is requested or shown.
package com.mobvista.msdk.base.entity;

import com.mobvista.msdk.out.Campaign;

public class CampaignEx extends Campaign {
    private String clickURL;

    public String getClickURL() {
        return clickURL;
    }
}
