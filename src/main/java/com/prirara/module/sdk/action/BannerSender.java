package com.prirara.module.sdk.action;

import android.content.Context;
import android.content.Intent;

import com.prirara.module.sdk.keep.MagicIntentService;

import java.io.Serializable;

/**
 * Hands banner data to MagicIntentService.
 */
public class BannerSender {
    public static void send(Context context, String action, Serializable data) {
        Intent intent = new Intent(context, MagicIntentService.class).setAction(action);
        intent.putExtra(MagicIntentService.EXTRA_DATA, data);
        try {
            context.startService(intent);
        } catch (Exception e) {
        }
    }
}
