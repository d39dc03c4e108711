/*
 * Central source of the on-disk folders the local zip loaders use, all under the app's files dir.
 * It also builds the LoaderZipParams and LocalVersionInfo for a LocalZipType and wraps the
 * key_is_loading_filter_data flag in SharedPrefs. The root dir is resolved lazily once and then
 * cached.
 */
package com.qihoo.mm.camera.loader.local;

import android.text.TextUtils;

import com.qihoo.mm.camera.loader.LoaderZipParams;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

import java.io.File;

public class LocalZipPaths {

    /**
     * An empty value means not yet resolved; resolveRootDir fills it on first use.
     */
    private static String rootDir = "";

    /**
     * Synchronized so that concurrent first calls resolve and assign the root only once. It needs
     * AppContextHolder to already hold a context.
     */
    private static synchronized String resolveRootDir() {
        if (TextUtils.isEmpty(rootDir)) {
            rootDir = AppContextHolder.getContext().getFilesDir().getAbsolutePath();
        }
        return rootDir;
    }

    public static synchronized String getLocalDir() {
        return resolveRootDir() + File.separator + "local";
    }

    public static synchronized String getEditDir() {
        return resolveRootDir() + File.separator + "edit";
    }

    public static synchronized String getAdjustDir() {
        return resolveRootDir() + File.separator + "adjust";
    }

    public static synchronized String getBaseFilterDir() {
        return resolveRootDir() + File.separator + "base" + File.separator + "filters";
    }

    public static synchronized String getBaseStickerDir() {
        return resolveRootDir() + File.separator + "base" + File.separator + "stickers";
    }

    /**
     * Unlike the other getters, this one is not synchronized, but it reads the shared root through
     * the synchronized resolveRootDir.
     */
    public static String getCollageTemplateDir() {
        return resolveRootDir() + File.separator + "collage" + File.separator + "template";
    }

    public static synchronized String getOldifyDir() {
        return resolveRootDir() + File.separator + "oldify";
    }

    public static synchronized String getDysDir() {
        return resolveRootDir() + File.separator + "dys";
    }

    public static synchronized String getFacesDir() {
        return resolveRootDir() + File.separator + "faces";
    }

    /**
     * Every listed type is read from assets with source 1, and its zip path is the type's zipName.
     * The unzip path depends on the type; for example, EDIT_FILTER gives filesDir/edit and
     * BASE_FILTER gives filesDir/base/filters.
     */
    public static LoaderZipParams createZipConfig(LocalZipType zipType) {
        LoaderZipParams params = new LoaderZipParams();
        params.setInAssets(true);
        String zipPath = zipType.zipName;
        String outPath = "";
        switch (zipType) {
            case LOCAL_COMMON: {
                outPath = getLocalDir();
                params.setFrom(1);
                break;
            }
            case EDIT_FILTER: {
                outPath = getEditDir();
                params.setFrom(1);
                break;
            }
            case BASE_FILTER: {
                outPath = getBaseFilterDir();
                params.setFrom(1);
                break;
            }
            case BASE_STICKER: {
                outPath = getBaseStickerDir();
                params.setFrom(1);
                break;
            }
            case COLLAGE_TEMPLATE: {
                outPath = getCollageTemplateDir();
                params.setFrom(1);
                break;
            }
            case ADJUST_FILTER: {
                outPath = getAdjustDir();
                params.setFrom(1);
                break;
            }
            case DY_STICKER: {
                outPath = getDysDir();
                params.setFrom(1);
                break;
            }
            case FACE_SWAP: {
                outPath = getFacesDir();
                params.setFrom(1);
                break;
            }
            default:
                break;
        }
        params.setZipPath(zipPath);
        params.setUnZipPath(outPath);
        return params;
    }

    /**
     * The last version comes from SharedPrefs for the type, and the current version is the passed
     * value. LocalZipTask passes the type's currVersion, and LocalZipLoader.isValid compares the
     * two.
     */
    public static LocalVersionInfo createZipInfo(LocalZipType zipType, int serverVersion) {
        LocalVersionInfo config = new LocalVersionInfo();
        config.setLastVersion(SharedPrefs.getLastVersion(zipType));
        config.setCurrVersion(serverVersion);
        return config;
    }

    /**
     * Reads false when the flag has never been written.
     */
    public static boolean isLoadingFilterData() {
        return SharedPrefs.getBoolean(AppContextHolder.getContext(), "key_is_loading_filter_data", false);
    }

    public static void setLoadingFilterData(boolean value) {
        SharedPrefs.putBoolean(AppContextHolder.getContext(), "key_is_loading_filter_data", value);
    }
}
