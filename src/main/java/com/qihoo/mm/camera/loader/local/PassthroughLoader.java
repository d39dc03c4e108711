/*
 * Loader for zips that only need unpacking. Success rests on the version check and
 * FileChecker.check alone, because loadDirectory always returns true.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.loader.LoaderZipParams;

public class PassthroughLoader extends LocalZipLoader {

    public PassthroughLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params, config);
    }

    @Override
    protected boolean loadDirectory(String directory) {
        return true;
    }
}
