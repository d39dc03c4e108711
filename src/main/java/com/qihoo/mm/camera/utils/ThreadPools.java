/*
 * Hands out one shared cached thread pool, created on first use; synchronization stops concurrent
 * first calls from creating two.
 */
package com.qihoo.mm.camera.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
	private static ExecutorService executor = null;

	public static synchronized ExecutorService getExecutor() {
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		return executor;
	}
}
