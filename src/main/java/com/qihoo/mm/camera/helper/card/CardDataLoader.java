package com.qihoo.mm.camera.helper.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.mm.camera.ui.slots.SlotsPrefs;

/**
 * Reads the slots cards' state (coins, plays left, check-in) once off the main thread, so that the
 * settings file is loaded from disk there, then calls back on the main thread.
 */
public class CardDataLoader {
    public interface Callback {
        void onLoaded();
    }

    public static void load(Context context, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                SlotsPrefs.getAvailableCoins();
                SlotsPrefs.getAvailablePlayTimes();
                SlotsPrefs.isCheckedInToday();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded();
                    }
                });
            }
        }).start();
    }
}
