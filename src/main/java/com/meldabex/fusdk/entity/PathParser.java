/*
 * Maps a schema-prefixed path back to its PathCategory by checking which schema the trimmed path
 * starts with. Null, empty or unprefixed paths give null.
 */
package com.meldabex.fusdk.entity;

import android.text.TextUtils;

public class PathParser {
    private PathParser() {}

    public static PathCategory getCategory(String pathWithCategory) {
        PathCategory category = null;
        if (!TextUtils.isEmpty(pathWithCategory)) {
            pathWithCategory = pathWithCategory.trim();
            if (pathWithCategory.startsWith(PathSchema.SCHEMA_ASSET)) {
                category = PathCategory.PATH_ASSET;
            } else if (pathWithCategory.startsWith(PathSchema.SCHEMA_DISK)) {
                category = PathCategory.PATH_DISK;
            }
        }
        return category;
    }

}
