/*
 * Builds and remembers the directory paths used for effect packs. Three of them sit under
 * CameraStorage.rootPath: the zip download folder and two folders inside ".fu". The other three
 * sit under the app's internal files directory, in shop. Each getter is synchronized on the class
 * and builds its path only while the cached string is empty. After that it returns the same
 * string, so a later change to the root is not picked up. No directory is created here;
 * ZipDownloadTask creates the ones it needs.
 */
package com.qihoo.mm.camera.loader.remote;

import android.text.TextUtils;

import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import java.io.File;

/**
 * 特效目录相关
 */

public class StorePaths {

    /**
     * An empty string means "not built yet"; TextUtils.isEmpty treats it like null.
     */
    private static String downloadDir = "";
    private static String dynStickerDir = "";
    private static String faceSwapDir = "";
    private static String filterDir = "";
    private static String stickerDir = "";
    private static String collageDir = "";
    /**
     * Shared folder name for the dynamic sticker and face swap paths, for example
     * rootPath/.fu/dyn_sticker.
     */
    private static String fuDirName = ".fu";


    /**
     * 特效压缩包下载路径
     */
    public static synchronized String getDownloadDir() {
        if (TextUtils.isEmpty(downloadDir)) {
            // rootPath is read only on the first call, for example root/download.
            downloadDir = CameraStorage.rootPath + File.separator + "download";
        }
        return downloadDir;
    }

    /**
     * 动态道具缓存路径
     */
    public static synchronized String getDynStickerDir() {
        if (TextUtils.isEmpty(dynStickerDir)) {
            dynStickerDir = CameraStorage.rootPath + File.separator + fuDirName + File.separator + "dyn_sticker";
        }
        return dynStickerDir;
    }

    /**
     * 换脸道具缓存路径
     */
    public static synchronized String getFaceSwapDir() {
        if (TextUtils.isEmpty(faceSwapDir)) {
            faceSwapDir = CameraStorage.rootPath + File.separator + fuDirName + File.separator + "face_swap";
        }
        return faceSwapDir;
    }

    /**
     * 在线滤镜路径
     */
    public static synchronized String getFilterDir() {
        if (TextUtils.isEmpty(filterDir)) {
            // getFilesDir returns a File, whose string form is its path, giving for example
            // filesDir/shop/filter; AppContextHolder must already hold a context.
            filterDir = AppContextHolder.getContext().getFilesDir() + File.separator + "shop" + File.separator + "filter";
        }
        return filterDir;
    }

    /**
     * 在线贴纸路径
     */
    public static synchronized String getStickerDir() {
        if (TextUtils.isEmpty(stickerDir)) {
            stickerDir = AppContextHolder.getContext().getFilesDir() + File.separator + "shop" + File.separator + "sticker";
        }
        return stickerDir;
    }

    /**
     * 在线拼图路径
     */
    public static synchronized String getCollageDir() {
        if (TextUtils.isEmpty(collageDir)) {
            collageDir = AppContextHolder.getContext().getFilesDir() + File.separator + "shop" + File.separator + "collage";
        }
        return collageDir;
    }


}
