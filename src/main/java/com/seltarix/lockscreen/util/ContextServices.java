/*
 * Reports whether the device has a connected active network, looking up system services through
 * the application context; a null service or a null active network both yield false.
 */
package com.seltarix.lockscreen.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ContextServices {
	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager connectivity = (ConnectivityManager) getAppSystemService(
				context, Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo activeInfo = connectivity.getActiveNetworkInfo();
			connected = activeInfo != null && activeInfo.isConnected();
		}
		return connected;
	}

	/**
	 * Looks the service up on the application context rather than on the caller's context, so the
	 * same service object is reached whichever context is passed in.
	 */
	public static Object getAppSystemService(Context context, String name) {
		return context.getApplicationContext().getSystemService(name);
	}
}
