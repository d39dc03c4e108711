/*
 * Loads the xfilter native library on a pool thread, trying three sources in turn and stopping at
 * the first that works. These are the standard library search path, a lib folder beside the app's
 * files directory, and the armeabi copy inside the installed APK, which is first extracted into
 * the files directory. Failures at every step are swallowed, so a library that cannot be found
 * leaves nothing loaded and raises nothing to the caller.
 */
package com.qihoo.mm.camera.utils;

import android.content.Context;

import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibLoader {

    private static void loadNativeLibrary(Context context, String libName) {
        try {
            System.loadLibrary(libName);
            return;
        } catch (Exception | UnsatisfiedLinkError e) {
            try {
                if (loadFromLibDir(context, libName)) {
                    return;
                }
            } catch (UnsatisfiedLinkError | Exception e2) {
            }
            // The APK at sourceDir is opened as a zip, and only the lib/armeabi entry is looked
            // up; a missing entry ends the attempt silently.
            try (ZipFile zipFile = new ZipFile(context.getApplicationContext().getApplicationInfo().sourceDir)) {
                ZipEntry zipEntry = zipFile.getEntry("lib/armeabi/" + libName + "." + "so"); // $NON-NLS-1$  // $NON-NLS-2$
                if (zipEntry != null) {
                    File libFile = new File(context.getApplicationContext().getFilesDir(), libName + "." + "so"); // $NON-NLS-1$  // $NON-NLS-2$
                    // Any earlier copy is deleted before writing, so each attempt extracts a fresh
                    // file.
                    if (libFile.exists()) {
                        libFile.delete();
                    }
                    try (InputStream inputStream = zipFile.getInputStream(zipEntry);
                         OutputStream outputStream = new FileOutputStream(libFile)) {
                        copyStream(inputStream, outputStream);
                    }
                    System.load(libFile.getAbsolutePath());

                }
            } catch (Exception | UnsatisfiedLinkError e2) {
            }
        }
    }

    private static boolean loadFromLibDir(Context context, String libName) {
        String libPath;
        if (context == null) {
            return false;
        }
        File file = context.getFilesDir();
        if (file == null) {
            return false;
        }

        file = file.getParentFile();
        if (file == null) {
            return false;
        }
        // For a files dir of /data/data/pkg/files and the name xfilter, this builds
        // /data/data/pkg/lib/xfilter.so.
        libPath = file.getAbsolutePath() + "/lib/" + libName + "." +
                "so";
        file = new File(libPath);
        if (file.exists()) {
            System.load(libPath);
            return true;
        }
        return false;
    }

    private static int copyStream(InputStream is, final OutputStream os) throws IOException {
        long size = copyStreamBytes(is, os);
        // A count above Integer.MAX_VALUE is reported as -1 instead of being cast to int.
        if (size > Integer.MAX_VALUE) {
            return -1;
        } else {
            return (int) size;
        }
    }

    public static void loadXFilterLibrary() {
        ThreadPools.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                loadNativeLibrary(AppContextHolder.getContext(), "xfilter");
            }
        });
    }

    private static long copyStreamBytes(InputStream is, final OutputStream os) throws IOException {

        long count = 0;
        int n;
        byte[] buffer = new byte[4096];

        // Copies in 4096-byte chunks until read returns -1, keeping the byte total in a long.
        while (-1 != (n = is.read(buffer))) {
            os.write(buffer, 0, n);
            count += n;
        }

        return count;
    }
}
