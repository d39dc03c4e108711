/*
 * Base for loaders that read a named data file decrypted with a numeric key identifier. A subclass
 * implements load and records the file timestamp in lastTimestamp, which stays -1 until then.
 */
package com.seltarix.lockscreen.datalist;

import android.content.Context;

import com.qihoo360.common.utils.Utils;

public abstract class FileLoader {
    protected Context context = null;
    protected String fileName = null;
    protected int keyId = -1;

    protected long lastTimestamp = -1;

    public FileLoader(Context context, String fileName, int keyId) {
        this.context = context;
        this.fileName = fileName;
        this.keyId = keyId;
    }

    protected long getLatestTimestamp() {
        return Utils.getLatestFileTimestamp(this.context, fileName);
    }

    protected abstract void load();
}
