package com.qihoo.mm.camera.loader.local;

import android.content.ContentValues;

import com.meldabex.common.util.FileUtil;
import com.qihoo.mm.camera.db.FilterUpdateCallback;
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
        File[] themeFolders = folder.listFiles();
        if (themeFolders != null && themeFolders.length > 0) {
            int source = mParams.getFrom();
            FilterUpdateCallback callback = new FilterUpdateCallback() {

                private Set<String> updateFields = new HashSet<>();

                {
                    updateFields.add("add_time");
                    updateFields.add("is_add");
                    updateFields.add("source");
                }

                @Override
                public boolean allowInsert() {
                    return true;
                }

                @Override
                public boolean allowUpdate() {
                    return true;
                }

                @Override
                public Set<String> getUpdateFields() {
                    return updateFields;
                }
            };
            for (File themeFolder : themeFolders) {
                File[] stickerFolders = themeFolder.listFiles();
                String themeLocale = themeFolder.getAbsolutePath() + File.separator + "strings.json";
                if (stickerFolders != null && stickerFolders.length > 0) {
                    for (File stickerFolder : stickerFolders) {
                        String stickerPath = stickerFolder.getAbsolutePath();
                        File configFile = new File(stickerPath, "config.json");
                        if (configFile.exists()) {
                            String json = FileUtil.readFileToString(configFile, Charset.forName("UTF-8"));
                            Sticker sticker = Sticker.fromJson(json);
                            if (sticker != null) {
                                sticker.dir = stickerPath;
                                sticker.source = source;
                                sticker.thumbnail = stickerPath + File.separator + sticker.thumbnail;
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
