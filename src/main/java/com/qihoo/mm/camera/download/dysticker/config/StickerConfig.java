/*
 * Describes one unpacked sticker directory: the sticker file names, optional filter, music and
 * action entries, and the directory path. loadFromDir prefers a dsticker_config.json file inside
 * the directory and parses it with Gson. Without that file, it treats a directory holding exactly
 * one entry as a single sticker. In both cases path is set to the directory, so getMusicPath and
 * getFilterPath can resolve the relative names stored in the config.
 */
package com.qihoo.mm.camera.download.dysticker.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.qihoo.mm.camera.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerConfig {
    /**
     * Set by loadFromDir after parsing, so it replaces any value the JSON might have supplied.
     */
    public String path;
    @SerializedName("sticker")
    public List<String> stickers;
    @SerializedName("filter")
    public String filter;
    @SerializedName("music")
    public String music;
    @SerializedName("action")
    public String action;

    /**
     * Returns null for an empty path, a missing directory, an unparseable config, or a directory
     * without a config whose entry count is not exactly one.
     */
    public static StickerConfig loadFromDir(String dirPath) {
        StickerConfig config = null;
        if (!TextUtils.isEmpty(dirPath)) {
            File file = new File(dirPath, "dsticker_config.json");
            if (file != null && file.exists()) {
                StringBuilder string = FileUtils.readFileToString(file, "UTF-8");
                config = parseJson(string.toString());
                if (config != null) {
                    config.path = dirPath;
                } else {
                    onParseFailed(config, string.toString());
                }
            } else {
                file = new File(dirPath);
                if (file != null && file.exists()) { // 没有配置文件时，目录中唯一的文件作为贴纸
                    String[] names = file.list();
                    // Example: a directory holding only "cat.png" yields stickers ["cat.png"];
                    // zero or several entries leave the config null.
                    if (names != null && names.length == 1) {
                        config = new StickerConfig();
                        List<String> list = new ArrayList<String>();
                        list.add(names[0]);
                        config.stickers = list;
                        config.path = dirPath;
                    }
                }
            }
        }
        return config;
    }

    private static void onParseFailed(StickerConfig config, String json) {

    }

    /**
     * Returns null for null or empty input and for any JSON that Gson rejects, because the
     * exception is swallowed.
     */
    public static StickerConfig parseJson(String json) {
        Gson gson = null;
        StickerConfig config = null;
        long start = System.currentTimeMillis();
        if (!TextUtils.isEmpty(json)) {
            try {
                gson = new Gson();
                config = gson.fromJson(json, StickerConfig.class);
            } catch (Exception e) {

            }
        }
        return config;
    }

    public String getMusicPath() {
        // Example: path "/x/s1" and music "bg.mp3" give "/x/s1/bg.mp3".
        return path + File.separator + music;
    }

    public String getFilterPath() {
        return path + File.separator + filter;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("path").append(path);
        stringBuilder.append("& sticker").append(stickers);
        stringBuilder.append("& filter").append(filter);
        stringBuilder.append("& music").append(music);
        stringBuilder.append("& action").append(action);
        return stringBuilder.toString();
    }
}
