/*
 * Lazily creates one cached thread pool that every caller shares, under the class lock so that
 * concurrent first calls get the same pool.
 */
package com.seltarix.lockscreen.datalist;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder {
    private static ExecutorService executor = null;

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
