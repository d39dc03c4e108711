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
				// Always waits until notified or until 4 seconds pass. A bitmap is returned only
				// if exactly one is pooled; otherwise, or on any exception, null is returned.
				lock.wait(4000L);

				if (bitmaps.size() == 1) {
					bitmap = bitmaps.remove(0);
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
