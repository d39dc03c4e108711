package com.evrovo.xcamera.xfilter;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Static handoff of captured bitmaps to a thread waiting in takeBitmap.
 */
public class BitmapPool {

	private static Object lock = new Object();
	private static List<Bitmap> bitmaps = new ArrayList<>();

	public static Bitmap takeBitmap() {
		Bitmap bitmap = null;

		synchronized (lock) {
			try {
				// Always waits until notified or until 4 seconds pass. The newest bitmap is returned
				// if at least one is pooled, and older ones, left by takers that gave up, are dropped;
				// otherwise, or on any exception, null is returned.
				lock.wait(4000L);

				if (!bitmaps.isEmpty()) {
					bitmap = bitmaps.remove(bitmaps.size() - 1);
					bitmaps.clear();
				}
			} catch(Exception e) {
			}
		}

		return bitmap;
	}

	public static void poolBitmap(Bitmap bitmap) {
		synchronized (lock) {
			bitmaps.add(bitmap);
			// Wakes one waiting taker.
			lock.notify();
		}
	}

}
