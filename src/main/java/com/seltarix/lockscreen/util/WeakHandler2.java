/*
 * Delivers messages on the given Looper to a MessageCallback that is held only weakly, so a queued
 * message does not keep the callback alive. Once the callback has been collected, incoming
 * messages are dropped silently.
 */
package com.seltarix.lockscreen.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler2 extends Handler {
	private WeakReference<MessageCallback> activityRef;

	public static interface MessageCallback {
		public void onMessage(Message msg);
	}

	public WeakHandler2(MessageCallback activity, Looper looper) {
		super(looper);
		activityRef = new WeakReference<MessageCallback>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The callback is read once into a local, so it cannot be collected between the null check
		// and the call.
		if (activityRef != null) {
			MessageCallback activity = activityRef.get();
			if (activity != null) {
				activity.onMessage(msg);
			}
		}
	}
}
