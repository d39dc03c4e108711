/*
 * Runnable that unpacks and processes one bundled zip type and records its version once done. The
 * constructor picks the loader class for the type and builds its params and version info through
 * LocalZipPaths. run loads and, on success, stores the type's version as the last loaded one.
 * After that, later runs skip unless the version rises or the loader's extra checks make the load
 * valid.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.loader.BaseLoader;
import com.qihoo.mm.camera.loader.LoaderZipParams;
import com.qihoo360.mobilesafe.share.SharedPrefs;

public class LocalZipTask implements Runnable {

    private LocalZipType zipType;
    private BaseLoader loader;
    private int version;

    public LocalZipTask(LocalZipType zipType) {
        this.zipType = zipType;
        // version must be set before createLoader runs, because createLoader reads it to build the
        // LocalVersionInfo.
        version = zipType.currVersion;
        loader = createLoader(this.zipType);
    }

    private BaseLoader createLoader(LocalZipType zipType) {
        BaseLoader loader = null;
        LoaderZipParams params = LocalZipPaths.createZipConfig(zipType);
        LocalVersionInfo info = LocalZipPaths.createZipInfo(zipType, version);
        // DY_STICKER and FACE_SWAP both get PassthroughLoader, so for them only the unpack step
        // runs.
        switch (zipType) {
            case LOCAL_COMMON: {
                loader = new LocalCommonLoader(params, info);
                break;
            }
            case EDIT_FILTER: {
                loader = new EditFilterLoader(params, info);
                break;
            }
            case BASE_FILTER: {
                loader = new BaseFilterLoader(params, info);
                break;
            }
            case BASE_STICKER: {
                loader = new LocalStickerLoader(params, info);
                break;
            }
            case COLLAGE_TEMPLATE: {
                loader = new CollageTemplateLoader(params, info);
                break;
            }
            case ADJUST_FILTER: {
                loader = new AdjustFilterLoader(params, info);
                break;
            }
            case DY_STICKER: {
                loader = new PassthroughLoader(params, info);
                break;
            }
            case FACE_SWAP: {
                loader = new PassthroughLoader(params, info);
                break;
            }
            default:
                break;
        }
        return loader;
    }

    @Override
    public void run() {
        // A false result leaves the stored version unchanged. That covers a load skipped as up to
        // date, a failed check and failed processing.
        boolean success = loader.load();
        if (success) {
            SharedPrefs.setLastVersion(zipType, version);
        }
    }

    @Override
    public String toString() {
        return zipType.zipName + " _task";
    }
}
