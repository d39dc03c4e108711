package com.qihoo.mm.camera.widget.preivewpanel;

import android.os.SystemClock;

/**
 * A task that may run again only when the given interval has passed since its last run; callers
 * ask canRun before posting it.
 */
public abstract class ThrottledTask implements Runnable {
    private final long intervalMillis;
    private long lastRun = -1;

    public ThrottledTask(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public abstract void onRun();

    public boolean canRun() {
        return lastRun < 0 || SystemClock.elapsedRealtime() - lastRun >= intervalMillis;
    }

    @Override
    public void run() {
        lastRun = SystemClock.elapsedRealtime();
        onRun();
    }
}
