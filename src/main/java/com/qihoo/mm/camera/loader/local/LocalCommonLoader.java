/*
 * Loader for the common zip that only needs unpacking; loadDirectory does no further work.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.loader.LoaderZipParams;

import java.io.File;

public class LocalCommonLoader extends LocalZipLoader {

    public LocalCommonLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    @Override
    protected boolean isValid() {
        boolean valid = config.getLastVersion() == 0 || config.getCurrVersion() > config.getLastVersion();
        if (!valid) {
            File localDir = new File(LocalZipPaths.getLocalDir());
            if (!localDir.exists() || localDir.list() == null) {
                valid = true;
            }
        }
        return valid;
    }

    @Override
    protected boolean loadDirectory(String directory) {
        return true;
    }
}
