/*
 * Serializable record for one dynamic sticker that holds its download state and derives file names
 * and paths from zipName. getBaseName strips any directories and the last extension from zipName,
 * and getFileName puts that extension back. The path helpers prefix these names with directories
 * returned by StorePaths.
 */
package com.qihoo.mm.camera.download.dysticker.bean;

import android.text.TextUtils;

import com.qihoo.mm.camera.loader.remote.StorePaths;

import java.io.File;
import java.io.Serializable;

public class DynStickerItem implements Serializable {
    public String id;
    public String url;
    public String setId;
    public String zipName;
    public String imgName;
    public String des;
    public boolean isNew;
    public int position;
    public long downloadSize;
    public long zipSize;
    public int downloadStatus;
    public int version;
    public int progress = 0;
    public boolean selected = false;
    public long fileSize;
    public FaceUnityDynamicSticker faceUnitySticker;

    /**
     * Defaults to SERVER; the other values mark entries that are not server stickers, such as a
     * delete button or a local sticker.
     */
    public StickerItemType itemType = StickerItemType.SERVER;

    public enum StickerItemType {
        DELETE_BUTTON, LOCAL_STICKER, DEFAULT_DRAWABLE, SERVER
    }


    @Override
    public String toString() {
        return "DynStickerItem{" +
                ", id='" + id + '\'' +
                ", zip_name='" + zipName + '\'' +
                ", set_id='" + setId + '\'' +
                ", zip_size='" + zipSize + '\'' +
                ", download_size=" + downloadSize +
                ", download_status='" + downloadStatus + '\'' +
                ", img_name='" + imgName + '\'' +
                '}';
    }


    /**
     * Example: zipName "a/b/cat.zip" gives base "cat" and suffix ".zip", so the result is
     * "cat.zip".
     */
    public String getFileName() {
        String mainfestFileName;
        if (!TextUtils.isEmpty(zipName)) {
            int index = zipName.lastIndexOf(".");
            // The substring starts at the last dot, so the suffix keeps the dot itself.
            String suffix = zipName.substring(index, zipName.length());
            mainfestFileName = getBaseName() + suffix;
        } else {
            mainfestFileName = getBaseName();
        }
        return mainfestFileName;
    }


    /**
     * Returns null when zipName is null or empty.
     */
    public String getBaseName() {
        String baseName = null;

        if (!TextUtils.isEmpty(zipName)) {
            baseName = extractBaseName(zipName);
        }
        return baseName;
    }

    /**
     * The filename must contain a dot: lastIndexOf would return -1, which makes substring throw.
     */
    private String extractBaseName(String filename) {
        String substring = filename.substring(0, filename.lastIndexOf("."));
        substring = substring.substring(substring.lastIndexOf("/") + 1, substring.length());
        return substring;
    }

    public String getCacheRoot() {
        return StorePaths.getDownloadDir();
    }

    public String getZipPath() {
        // Uses the base name without its extension under the dynamic sticker directory, whereas
        // getLocalPath keeps the extension under the download directory.
        return StorePaths.getDynStickerDir() + File.separator + getBaseName();
    }

    public String getLocalPath() {
        return getCacheRoot() + File.separator + getFileName();
    }
}
