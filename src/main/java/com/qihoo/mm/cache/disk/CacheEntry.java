package com.qihoo.mm.cache.disk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * The cached value of one key; get gives null while nothing is stored.
 */
public class CacheEntry {
    private final File file;

    CacheEntry(File file) {
        this.file = file;
    }

    public boolean put(CacheValue value) {
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(value.getBytes());
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public CacheValue get() {
        try {
            return file.isFile() ? new CacheValue(Files.readAllBytes(file.toPath())) : null;
        } catch (IOException e) {
            return null;
        }
    }

    public boolean remove() {
        return file.delete();
    }
}
