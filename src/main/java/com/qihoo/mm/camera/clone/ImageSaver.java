/*
 * Writes camera preview frames as JPEG files into a temp folder on external storage, one at a time
 * in the background. saveFrame queues a task on a serial queue, which runs each task on a single
 * IO thread and starts the next task when the current one ends. Once the queue drains, a
 * registered DrainCallback is called on the main thread. The folder can then be listed or emptied.
 */
package com.qihoo.mm.camera.clone;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ImageSaver {

	/**
	 * Called when the queue runs dry and then cleared, so it must be set again for each batch.
	 */
	private static DrainCallback finishCallback;
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final Executor ioExecutor = Executors.newSingleThreadExecutor();
	private static final File tempDir;

	static {
		File sdRoot = Environment.getExternalStorageDirectory();
		// Created when the class loads, and again in saveFrame if it has been removed.
		tempDir = new File(sdRoot, "pola/temp");
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	private static final SerialExecutor queue = new SerialExecutor();

	/**
	 * Checks only the pending tasks. The task being written has already been taken off the queue,
	 * so this returns true while the last save is still running.
	 */
	public static boolean isIdle() {
		return queue.hasNoTasks();
	}

	/**
	 * Drops pending saves and the drain callback; a save that is already running still finishes.
	 */
	public static void cancelAll() {
		queue.clearTasks();
	}

	public static void saveFrame(byte[] data, Camera.Size size) {
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}

		queue.execute(createSaveTask(data, size));
	}

	private static Runnable createSaveTask(final byte[] data, final Camera.Size size) {
		return new Runnable() {
			public void run() {
				FileOutputStream os = null;
				try {
					// Expects NV21 bytes of the given size and compresses the whole frame at JPEG
					// quality 100. Write errors are ignored.
					YuvImage img = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
					if (img != null) {
						os = new FileOutputStream(new File(tempDir, newFileName()));
						img.compressToJpeg(new Rect(0, 0, size.width, size.height),
								100, os);
					}
				} catch (IOException ignore) {
				} finally {
					try {
						if (os != null) {
							os.close();
						}
					} catch (IOException ioExp) {
						ioExp.printStackTrace();
					}
				}
			}
		};
	}

	private static String newFileName() {
		Calendar calendar = Calendar.getInstance();
		// Joins year, month, day, hour, minute, second and millisecond with no separators or zero
		// padding.
		return "" + calendar.get(Calendar.YEAR) + (calendar.get(Calendar.MONTH) + 1) +
				calendar.get(Calendar.DATE) + calendar.get(Calendar.HOUR_OF_DAY) +
				calendar.get(Calendar.MINUTE) + calendar.get(Calendar.SECOND) +
				calendar.get(Calendar.MILLISECOND) + ".jpg";
	}
	public static void clearTempFiles() {
		if (tempDir.exists()) {
			File[] listFiles = tempDir.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (int i = 0; i < listFiles.length; i++) {
					listFiles[i].delete();
				}
			}
		}
	}

	public static List<File> listTempFiles() {
		List<File> files = null;
		if (tempDir.exists()) {
			// Returns null when the folder does not exist.
			files = new ArrayList<>(Arrays.asList(tempDir.listFiles()));
		}
		return files;
	}

	private static class SerialExecutor implements Executor {
		final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
		Runnable active;

		public synchronized void execute(final Runnable task) {
			// Wraps each task so that the next one is scheduled after it ends, even if it throws.
			tasks.offer(new Runnable() {
				public void run() {
					try {
						task.run();
					} finally {
						scheduleNext();
					}
				}
			});
			// Starts the chain only when nothing is running; otherwise the running task's wrapper
			// picks up this one.
			if (active == null) {
				scheduleNext();
			}
		}

		synchronized void scheduleNext() {
			if ((active = tasks.poll()) != null) {
				ioExecutor.execute(active);
			} else if (finishCallback != null && tasks.isEmpty()) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishCallback.onIdle();
						finishCallback = null;
					}
				});
			}
		}

		synchronized boolean hasNoTasks() {
			return tasks.isEmpty();
		}

		synchronized void clearTasks() {
			tasks.clear();
			finishCallback = null;
		}
	}

	public static synchronized void setFinishCallback(DrainCallback callback) {
		finishCallback = callback;
	}

	public interface DrainCallback {
		void onIdle();
	}
}
