/*
 * Loader for the adjust zip that reuses the edit-filter import but decides whether to reload on
 * version numbers alone.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.loader.LoaderZipParams;

public class AdjustFilterLoader extends EditFilterLoader {

    public AdjustFilterLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    @Override
    protected boolean isValid() {
        // The load runs on first use (last version 0) or when the current version is higher;
        // unlike the parent, there is no manifest check.
        return config.getLastVersion() == 0 || config.getCurrVersion() > config.getLastVersion();
    }
}
