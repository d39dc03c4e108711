package com.weather.sdk.forecaweather.util;

import com.seltarix.pic.FileUtil2;

import java.io.File;

public class FileUtils {
    public static boolean writeBytes(byte[] data, File file) {
        return FileUtil2.writeFile(data, file);
    }

    /** Null when the file is missing or unreadable. */
    public static byte[] readBytes(File file) {
        return file.isFile() ? FileUtil2.readFile(file) : null;
    }
}
