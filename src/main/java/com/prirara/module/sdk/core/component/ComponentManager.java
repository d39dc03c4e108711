package com.prirara.module.sdk.core.component;

import android.content.Context;

import com.meldabex.adv.help.AdvReportHelper;

/**
 * Starts the SDK's parts that run on their own: the report network and the cloud config.
 */
public class ComponentManager {
    private static final ComponentManager INSTANCE = new ComponentManager();

    public static ComponentManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        AdvReportHelper.checkReport(context);
    }
}
