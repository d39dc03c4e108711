/*
 * Maps each kind of downloadable pack to its unpack directory, taken from StorePaths, and to the
 * integer code ZipDownloadTask uses to look up and save cache entries: filter is 0, sticker is 1
 * and collage is 2.
 */
package com.qihoo.mm.camera.loader.remote;

public enum RemoteZipType {
    STORE_FILTER {
        @Override
        String getDirectory() {
            return StorePaths.getFilterDir();
        }

        @Override
        int getType() {
            return 0;
        }
    },
    STORE_STICKER {
        @Override
        String getDirectory() {
            return StorePaths.getStickerDir();
        }

        @Override
        int getType() {
            return 1;
        }
    },
    STORE_COLLAGE {
        @Override
        String getDirectory() {
            return StorePaths.getCollageDir();
        }

        @Override
        int getType() {
            return 2;
        }
    };

    abstract String getDirectory();

    /**
     * The code is stored in ZipCacheEntry.type, so renumbering would stop existing entries from
     * matching lookups.
     */
    abstract int getType();
}
