/*
 * Loads collage albums from the unpacked template zip by passing each child entry of the unzip
 * directory to AlbumLoader.loadAlbum with the fixed arguments 1 and 1.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.db.util.EmptyUtil;
import com.qihoo.mm.camera.loader.AlbumLoader;
import com.qihoo.mm.camera.loader.LoaderZipParams;

import java.io.File;

public class CollageTemplateLoader extends LocalZipLoader {

    public CollageTemplateLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    @Override
    protected boolean loadDirectory(String directory) {
        boolean success = true;
        File base = new File(directory);
        File[] albumDirs = base.listFiles();
        if (EmptyUtil.isNotEmpty(albumDirs)) {
            final int len = albumDirs.length;
            for (int i = 0; i < len; i++) {
                AlbumLoader.loadAlbum(albumDirs[i], 1, 1);
            }
        } else {
            success = false;
        }
        return success;
    }
}
