/*
 * Runnable carrying a fixed delay that UnLockTaskExecutor waits before running it.
 */
package com.seltarix.lockscreen.sdk;

public abstract class DelayedTask implements Runnable {
    private final long delay;

    protected DelayedTask(long delay) {
        this.delay = delay;
    }

    long getDelay() {
        return delay;
    }
}
