package com.meldabex.adv.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prirara.module.sdk.keep.MagicIntentService;

/**
 * Takes the SDK's config broadcasts and hands their data to MagicIntentService.
 */
public class ConfigReceiver extends BroadcastReceiver {
    public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(MagicIntentService.ACTION_CONFIG);
        filter.addAction(MagicIntentService.ACTION_BANNER);
        filter.addAction(MagicIntentService.ACTION_INTERCEPT);
        try {
            context.registerReceiver(this, filter);
        } catch (Exception e) {
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, MagicIntentService.class).setAction(intent.getAction());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        try {
            context.startService(service);
        } catch (Exception e) {
        }
    }
}
