/*
 * Base class for loaders that unpack one zip and then process it, with rollback. The current unzip
 * folder is moved aside and FileChecker.check fills the unzip path from the zip. loadDirectory
 * then processes the content, and the backup is either deleted on success or renamed back on
 * failure. Subclasses supply loadDirectory and may widen isValid.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.utils.FileUtils;
import com.qihoo.adv.util.FileChecker;
import com.qihoo.mm.camera.loader.BaseLoader;
import com.qihoo.mm.camera.loader.LoaderZipParams;

public abstract class LocalZipLoader extends BaseLoader {

    protected LocalVersionInfo config;

    public LocalZipLoader(LoaderZipParams params, LocalVersionInfo config) {
        super(params);
        this.config = config;
    }

    @Override
    protected boolean isValid() {
        return config.getLastVersion() == 0 || config.getCurrVersion() > config.getLastVersion();
    }

    protected abstract boolean loadDirectory(final String directory);

    @Override
    public final boolean load() {
        boolean success = false;
        if (isValid()) {
            String unzipPath = params.getUnZipPath();
            // The backup name is the unzip path plus "_tmp"; for example, /files/edit becomes
            // /files/edit_tmp.
            String bakPath = unzipPath + "_tmp";
            // Keep the previous content so it can be restored if loading fails
            FileUtils.renameFile(unzipPath, bakPath);
            System.currentTimeMillis();
            boolean isCheckPass = FileChecker.check(context, params.getZipPath(), params.isInAssets(), unzipPath);
            if (isCheckPass) {
                System.currentTimeMillis();
                success = loadDirectory(unzipPath);
            }
            if (success) {
                FileUtils.deleteRecursively(bakPath);
            } else {
                // Both a failed check and a failed loadDirectory reach this branch.
                FileUtils.renameFile(bakPath, unzipPath);
            }
        }
        return success;
    }
}
