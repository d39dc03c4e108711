/*
 * Reads one downloaded sticker theme whose folders sit directly under path; each folder holding
 * config.json becomes a Sticker. With cacheEnabled set and refresh off, it returns the database's
 * stickers for the theme. Otherwise load() returns every parsed sticker and also appends each to
 * the stickers field. With cacheEnabled set, stickers are written to StickerDatabase during the
 * scan; otherwise save() or load(callback) writes the field's list later on a pool thread.
 */
package com.qihoo.mm.camera.ui.store.loader;

import android.content.ContentValues;
import android.text.TextUtils;

import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.mm.camera.provider.FilterUpdateCallback;
import com.qihoo.mm.camera.sticker.Sticker;
import com.qihoo.mm.camera.sticker.StickerDatabase;
import com.qihoo.mm.camera.utils.ThreadPools;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class StickerLoader extends BaseLoader<List<Sticker>> {
    /**
     * Grows with every load() call and is read by save and load(callback) from a pool thread.
     */
    private List<Sticker> stickers = null;

    public StickerLoader(String id, boolean refresh, String path, boolean cacheEnabled) {
        super(id, refresh, path, cacheEnabled);
        stickers = new LinkedList<>();
    }

    public List<Sticker> load() {
        if (TextUtils.isEmpty(path)) return Collections.emptyList();

        System.currentTimeMillis();
        // This local list shadows the field. It is the return value, while this.stickers is the
        // field.
        List<Sticker> stickers = new LinkedList<>();

        if (cacheEnabled && !refresh) {
            // The cache is read before any disk access, so refresh is what forces a rescan.
            return StickerDatabase.queryByThemeId(id);
        }

        boolean upgradeDb = cacheEnabled;
        FilterUpdateCallback callback = null;
        if (upgradeDb) {
            // Answers true to both shouldInsert and shouldUpdate. It names add_time and is_add as
            // the excluded keys that StickerDatabase.updateSticker receives.
            callback = new FilterUpdateCallback() {
                private Set<String> fields = new HashSet<>();
                {
                    fields.add("add_time");
                    fields.add("is_add");
                }
                @Override
                public boolean shouldInsert() { return true; }

                @Override
                public boolean shouldUpdate() { return true; }

                @Override
                public Set<String> getExcludedKeys() {
                    return fields;
                }
            };
        }

        String themeDir = path + File.separator + "strings.json";
        File stickersDirFile = new File(path);
        File[] stickerDirFiles = stickersDirFile.listFiles();
        // An unreadable or empty path returns the empty local list, and nothing is written.
        if (stickerDirFiles == null || stickerDirFiles.length <= 0) return stickers;
        boolean isAdded = cacheEnabled;
        long addTime = -1;
        // Reuses the theme's stored add time when the database is written. It falls back to the
        // current time when there is no stored value (0 or less) or when cacheEnabled is off.
        if (upgradeDb) addTime = StickerDatabase.getThemeAddTime(id);
        if (addTime <= 0) addTime = System.currentTimeMillis();

        for (File config : stickerDirFiles) {
            String dir = config.getAbsolutePath();
            File resources = new File(dir, "config.json");
            // Entries without config.json are skipped, including plain files.
            if (!resources.exists()) continue;
            String json = FileUtils.readFileToString(resources, "UTF-8").toString();
            Sticker sticker = Sticker.fromJson(json);
            // A config that Sticker.fromJson cannot parse is skipped.
            if (sticker == null) continue;

            sticker.dir = dir;
            sticker.source = 2;
            sticker.addTime = addTime;
            sticker.isAdd = isAdded;
            sticker.source = 2;
            // The thumbnail in config.json is relative to the sticker folder: "t.png" becomes
            // dir/t.png.
            sticker.thumbnail = dir + File.separator + sticker.thumbnail;
            sticker.themeDir = themeDir;
            this.stickers.add(sticker);
            stickers.add(sticker);

            // Each sticker is written on the calling thread while the scan runs.
            if (upgradeDb) {
                ContentValues values = StickerDatabase.toContentValues(sticker);
                StickerDatabase.updateSticker(sticker.id, values, callback);
            }
        }

        return stickers;
    }

    public boolean save() {
        // With cacheEnabled set, the stickers were already written during load(), so the result is
        // simply true.
        if (!cacheEnabled) {
            if (stickers.isEmpty()) {
                return false;
            }

            // Returns true once the task is queued, before any row is written. Stickers built with
            // isAdd false get is_add set to true.
            ThreadPools.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    for (Sticker sticker : stickers) {
                        ContentValues values = StickerDatabase.toContentValues(sticker);
                        if (!sticker.isAdd) values.put("is_add", true);
                        StickerDatabase.updateSticker(sticker.id, values);
                    }
                }
            });
        }

        return true;
    }

    @Override
    public void load(final LoadCallback callback) {
        // Does the same writes as save but reports back. With cacheEnabled set, it reports true at
        // once. With an empty list, it reports false. Otherwise it reports true on the main thread
        // after every sticker is written.
        if (cacheEnabled) {
            if (callback != null) callback.onResult(true);
        } else {
            if (stickers.isEmpty()) {
                if (callback != null) callback.onResult(false);
            } else {
                ThreadPools.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        for (Sticker sticker : stickers) {
                            ContentValues values = StickerDatabase.toContentValues(sticker);
                            if (!sticker.isAdd) values.put("is_add", true);
                            StickerDatabase.updateSticker(sticker.id, values);
                        }

                        if (callback != null) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onResult(true);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
}
