/*
 * Keeps the URLs whose download is running so ZipDownloadTask.start can skip a second task for the
 * same URL. The set is static and wrapped with Collections.synchronizedSet. add and remove report
 * whether the set changed.
 */
package com.qihoo.mm.camera.loader.remote;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载项保存
 */
public final class ZipDownloadRegistry {
    /**
     * Static, so any instance sees the same set; the Holder class below builds the single instance
     * on the first getInstance call.
     */
    private static Set<String> pendingUrls = Collections.synchronizedSet(new HashSet<String>());

    private static class Holder {
        static ZipDownloadRegistry instance = new ZipDownloadRegistry();
    }

    public static ZipDownloadRegistry getInstance() {
        return Holder.instance;
    }

    public boolean add(String url) {
        return pendingUrls.add(url);
    }

    public boolean remove(String url) {
        return pendingUrls.remove(url);
    }

    public boolean contains(String url) {
        return pendingUrls.contains(url);
    }
}
