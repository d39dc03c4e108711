/*
 * Central place for the camera app's file locations and names. Public photos and videos go in
 * DCIM/Camera/POLA, working files go in temp folders under the app's external and internal
 * storage, and JSON caches go in private app folders. Every name helper goes through one shared
 * formatter, which builds a timestamp name and appends a counter when names repeat within a
 * second. getAvailableStorage reports free space on the camera folder for the low-storage check.
 */
package com.qihoo.mm.camera.storage;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.utils.ThreadPools;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraStorage {
    public static final String dcimPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM).toString();
    public static final String picturesPath = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES).toString();
    public static final String cameraPath = dcimPath + "/Camera/POLA";

    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static String rootPath = null;
    private static String tempDirPath = "";
    private static String internalTempPath = "";
    private static final FileNameFormatter nameFormatter;

    static {
        // Runs at class load, so AppContextHolder must already return the application context
        // before any member of this class is used.
        String pkgName = AppContextHolder.getContext().getPackageName();
        rootPath = externalRoot + File.separator + "pola" + File.separator + pkgName;
        nameFormatter = new FileNameFormatter("'POLA'_yyyyMMdd_HHmmss");
    }

    public static File getStoreCacheFile() {
        // getDir gives a private folder under the app's data directory; the returned JSON file is
        // only a path and may not exist yet.
        File storeDir = AppContextHolder.getContext().getDir("store_cache", Context.MODE_PRIVATE);
        if (!storeDir.exists()) {
            storeDir.mkdir();
        }
        return new File(storeDir, "store_cache.json");
    }

    public static File getInsideStoreCacheFile() {
        File storeDir = AppContextHolder.getContext().getDir("inside_store_cache", Context.MODE_PRIVATE);
        if (!storeDir.exists()) {
            storeDir.mkdir();
        }
        return new File(storeDir, "inside_store_cache.json");
    }

    public static File getHomeCacheFile() {
        File storeDir = AppContextHolder.getContext().getDir("home_cache", Context.MODE_PRIVATE);
        if (!storeDir.exists()) {
            storeDir.mkdir();
        }
        return new File(storeDir, "home_cache.json");
    }

    /**
     * Checks the same file that getHomeCacheFile returns, without creating it.
     */
    public static boolean hasHomeCache() {
        File storeDir = AppContextHolder.getContext().getDir("home_cache", Context.MODE_PRIVATE);
        File file = new File(storeDir, "home_cache.json");
        return file.exists();
    }

    public static void ensureTempDirs() {
        getTempDir();
        getInternalTempDir();
    }

    // Returns free bytes, or -1 (not mounted), -2 (checking), -3 (not writable / unknown).
    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        long ret = -1;
        if ("checking".equals(state)) {
            return -2;
        } else if ("mounted".equals(state)) {
            File base = new File(CameraStorage.cameraPath);
            // Creates the camera folder on the first check. A path that still isn't a writable
            // folder gives -1, and a StatFs failure leaves -3.
            base.mkdirs();
            if (!(base.isDirectory() && base.canWrite())) {
                return ret;
            }
            ret = -3;

            try {
                StatFs stat = new StatFs(CameraStorage.cameraPath);
                long availBlock = stat.getAvailableBlocks();
                long blockSize = stat.getBlockSize();
                // Free bytes are available blocks times block size; for example, 10,000 blocks of
                // 4,096 bytes give 40,960,000.
                return availBlock * blockSize;
            } catch (Exception e) {
                //NO-OP
            }
        }
        return ret;
    }

    private static final long LOW_STORAGE_THRESHOLD_BYTES = 50 * 1024 * 1024;

    public static boolean isStorageLow() {
        // Every negative status code falls below the 50 MiB (52,428,800 bytes) threshold, so an
        // unmounted or unwritable card counts as low.
        return getAvailableStorage() < LOW_STORAGE_THRESHOLD_BYTES;
    }

    public static File getExternalSubdir(String subdir) {
        Context context = AppContextHolder.getContext();
        File file = context.getExternalFilesDir(subdir);
        // When the external files folder for subdir can't be obtained, falls back to subdir inside
        // the root external files folder and creates it if missing.
        if (file == null) {
            file = new File(context.getExternalFilesDir(null), subdir);
            if (file != null) {
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }

        return file;

    }

    public synchronized static String getTempDir() {
        // An empty cached path means the folder isn't resolved yet. A folder that is found gets
        // cached for later calls, but the fixed fallback path does not, so each call retries until
        // the folder exists.
        if (TextUtils.isEmpty(tempDirPath)) {
            File file = CameraStorage.getExternalSubdir("temp");
            if (file != null && file.exists()) {
                tempDirPath = file.getAbsolutePath();
            } else {
                return "/sdcard/android/data/pola.cam.video.android/files/temp";
            }
        }
        return tempDirPath;
    }

    public static String getCameraPath() {
        return cameraPath;
    }

    /** The newest photo in the camera folder, that is the last one taken; null when there is none. */
    public static String getLastCapturePath() {
        File[] files = new File(cameraPath).listFiles();
        File last = null;
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".jpg") && (last == null || f.lastModified() > last.lastModified())) {
                    last = f;
                }
            }
        }
        return last == null ? null : last.getAbsolutePath();
    }


    public synchronized static String getInternalTempDir() {
        // Rebuilds the path whenever the cached value is empty or doesn't begin with data/data,
        // creating files/temp under the internal files folder if it is absent.
        if (TextUtils.isEmpty(internalTempPath)||!internalTempPath.startsWith("data/data")) {
            File file = AppContextHolder.getContext().getFilesDir();
            File temp = new File(file, "temp");
            if (!temp.exists()) {
                temp.mkdirs();
            }
            internalTempPath = temp.getAbsolutePath();
        }
        return internalTempPath;
    }

    // Appends a counter when several names fall within the same second.
    private static class FileNameFormatter {
        private final SimpleDateFormat dateFormat;
        /**
         * lastTimeMillis starts at 0 and changes only when a new second begins, so sameSecondCount
         * counts the names already issued in the current second.
         */
        private long lastTimeMillis;
        private int sameSecondCount;

        public FileNameFormatter(String pattern) {
            dateFormat = new SimpleDateFormat(pattern);
        }

        public String format(long timeMillis) {
            Date dateInstance = new Date(timeMillis);
            String str = this.dateFormat.format(dateInstance);
            // Compares whole seconds: 12:00:00.100, 12:00:00.900 and 12:00:01.050 give names
            // ending _120000, _120000_1 and _120001.
            if (timeMillis / 1000 == lastTimeMillis / 1000) {
                this.sameSecondCount++;
                str = str + "_" + this.sameSecondCount;
            } else {
                this.lastTimeMillis = timeMillis;
                this.sameSecondCount = 0;
            }
            return str;
        }
    }

    public static String formatFileName(long timeMillis) {
        // The formatter and its SimpleDateFormat keep mutable state, so every call is serialized
        // on it.
        synchronized (nameFormatter) {
            return nameFormatter.format(timeMillis);
        }
    }

    public static String getVideoFileName(long timeMillis) {
        return formatFileName(timeMillis) + ".mp4";
    }

    public static String getImageFileName(long timeMillis) {
        return formatFileName(timeMillis) + ".jpg";
    }

    public static String getImagePath(long timeMillis) {
        // Each helper takes a fresh name, so two calls in the same second get different names. For
        // example, getImagePath and then getTempFilePath for one time give two names, the second
        // ending in _1.
        return getCameraPath() + File.separator + getImageFileName(timeMillis);
    }

    public static String getTempFilePath(long timeMillis) {
        return getInternalTempDir() + File.separator + formatFileName(timeMillis) + ".temp";
    }

    public static String getVideoPath(long timeMillis) {
        return getCameraPath() + File.separator + getVideoFileName(timeMillis);
    }

    public static String getInternalVideoPath(long timeMillis) {
        return getInternalTempDir() + File.separator + getVideoFileName(timeMillis);
    }

    public static void clearTempDirs() {
        FileUtils.deleteDirContents(new File(getInternalTempDir()));
        FileUtils.deleteDirContents(new File(getTempDir()));
    }

    public static void clearTempDirsAsync() {
        // Runs clearTempDirs on the shared executor, so the caller doesn't wait for the files to
        // be deleted.
        ThreadPools.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                clearTempDirs();
            }
        });
    }

    public static String getImageShareName(long timeMillis) {
        return formatFileName(timeMillis) + "_img_share.jpg";
    }

    public static String getVideoShareName(long timeMillis) {
        return formatFileName(timeMillis) + "_video_share.mp4";
    }

    public static String getCroppedDir() {
        // Only builds the path under the internal temp folder; the cropped folder itself isn't
        // created here.
        File file = new File(getInternalTempDir(), "cropped");
        return file.getAbsolutePath();
    }
}
