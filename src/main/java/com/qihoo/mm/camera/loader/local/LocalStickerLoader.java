/*
 * Reads stickers from an unpacked local pack laid out as theme folders that hold sticker folders,
 * and stores each one in the sticker database. loadDirectory overrides the hook of the base zip
 * loader. It returns false only when the top directory cannot be listed or is empty; otherwise it
 * returns true, even if no sticker was stored. Each sticker is parsed from its folder's
 * config.json, given local paths, source and add time, then written through
 * StickerDatabase.updateSticker. One callback object is shared by all writes: it allows both
 * insert and update and reports the add time, added flag and source column names as excluded keys.
 */
package com.qihoo.mm.camera.loader.local;

import android.content.ContentValues;

import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.loader.LoaderZipParams;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Set;

/**
 * 读取本地压缩包数据
 */

public class LocalStickerLoader extends LocalZipLoader {

    public LocalStickerLoader(LoaderZipParams parames, LocalVersionInfo versionInfo) {
        super(parames, versionInfo);
    }

    @Override
    protected boolean loadDirectory(String dir) {
        File folder = new File(dir);
        // File.listFiles returns null when the path is not a directory or cannot be read, so the
        // null check covers a missing pack as well as an empty one.
        File[] themeFolders = folder.listFiles();
        if (themeFolders != null && themeFolders.length > 0) {
            // Read once, so every sticker stored in this call gets the same source value.
            int source = params.getFrom();
            // Built once before the loops and reused for every sticker, so the same excluded-key
            // set goes with every database write.
            FilterUpdateCallback callback = new FilterUpdateCallback() {

                private Set<String> updateFields = new HashSet<>();

                {
                    updateFields.add("add_time");
                    updateFields.add("is_add");
                    updateFields.add("source");
                }

                @Override
                public boolean shouldInsert() {
                    return true;
                }

                @Override
                public boolean shouldUpdate() {
                    return true;
                }

                @Override
                public Set<String> getExcludedKeys() {
                    return updateFields;
                }
            };
            for (File themeFolder : themeFolders) {
                File[] stickerFolders = themeFolder.listFiles();
                // Only a path is built here; whether strings.json exists is never checked, so
                // every sticker records its theme's strings.json path.
                String themeLocale = themeFolder.getAbsolutePath() + File.separator + "strings.json";
                if (stickerFolders != null && stickerFolders.length > 0) {
                    for (File stickerFolder : stickerFolders) {
                        String stickerPath = stickerFolder.getAbsolutePath();
                        File configFile = new File(stickerPath, "config.json");
                        // Sticker folders without config.json are skipped without any error, and
                        // so are plain files inside a theme folder.
                        if (configFile.exists()) {
                            String json = FileUtils.readFileToString(configFile, "UTF-8").toString();
                            Sticker sticker = Sticker.fromJson(json);
                            // A config that does not parse into a Sticker is skipped, and the loop
                            // goes on to the next folder.
                            if (sticker != null) {
                                sticker.dir = stickerPath;
                                sticker.source = source;
                                // The thumbnail in the config is relative to the sticker folder,
                                // so "thumb.png" in /x/theme/s1 becomes /x/theme/s1/thumb.png.
                                sticker.thumbnail = stickerPath + File.separator + sticker.thumbnail;
                                // Stamped per sticker as it is processed, so stickers from one
                                // pack get slightly increasing times.
                                sticker.addTime = System.currentTimeMillis();
                                sticker.isAdd = true;
                                sticker.themeDir = themeLocale;
                                ContentValues values = StickerDatabase.toContentValues(sticker);
                                StickerDatabase.updateSticker(sticker.id, values, callback);
                            }
                        }
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }
}
