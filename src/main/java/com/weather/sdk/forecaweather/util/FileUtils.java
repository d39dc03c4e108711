package com.weather.sdk.forecaweather.util;

import com.seltarix.pic.FileUtil;

import java.io.File;

public class FileUtils {
    public static boolean writeBytes(byte[] data, File file) {
        return FileUtil.writeFile(data, file);
    }

    /** Null when the file is missing or unreadable. */
    public static byte[] readBytes(File file) {
        return file.isFile() ? FileUtil.readFile(file) : null;
    }
}
