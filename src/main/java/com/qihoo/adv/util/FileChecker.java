package com.qihoo.adv.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Directory and zip helpers for the packs: a pack zip is read from the app's assets or from a file
 * and unpacked into a directory.
 */
public class FileChecker {

    /** True when the directory exists or could be made. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        return dir.mkdirs() || dir.isDirectory();
    }

    /** Unpacks the pack into outPath; false when it is missing or not a readable zip. */
    public static boolean check(Context context, String zipPath, boolean inAssets, String outPath) {
        return unzip(context, zipPath, inAssets, outPath);
    }

    /**
     * Unpacks every entry of the zip (an asset path when inAssets) under outPath. Entries that
     * would land outside outPath are refused.
     */
    public static boolean unzip(Context context, String zipPath, boolean inAssets, String outPath) {
        if (zipPath == null || outPath == null || !ensureDir(outPath)) {
            return false;
        }
        InputStream in = null;
        try {
            in = inAssets ? context.getAssets().open(zipPath) : new FileInputStream(zipPath);
            ZipInputStream zip = new ZipInputStream(in);
            String root = new File(outPath).getCanonicalPath() + File.separator;
            int count = 0;
            byte[] buf = new byte[8192];
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; count++) {
                File out = new File(outPath, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    for (int n; (n = zip.read(buf)) > 0; ) {
                        os.write(buf, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
            return count > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
