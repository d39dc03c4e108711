package com.meldabex.adv.help;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prirara.module.ads.keep.MagicAds;
import com.qihoo.mm.camera.ads.AppAdvProvider;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.time.Duration;

import server.AdConfigServer;

/** Starts the ad config server and the ad SDK with the app's provider, as the app's start does. */
public final class AdsTestSupport {
    public static void start(Context context) {
        AppContextHolder.setContext(context);
        AdConfigServer.start();
        MagicAds.getInstance().sdkInitialize(context, new AppAdvProvider(context));
    }

    /** Taps the middle of target where it stands in root's window, as a finger would. */
    public static void tap(View root, View target) {
        int[] rootAt = new int[2];
        int[] at = new int[2];
        root.getLocationOnScreen(rootAt);
        target.getLocationOnScreen(at);
        float x = at[0] - rootAt[0] + target.getWidth() / 2f;
        float y = at[1] - rootAt[1] + target.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
