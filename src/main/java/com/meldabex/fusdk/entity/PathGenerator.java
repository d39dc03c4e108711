/*
 * Builds the schema-prefixed paths that PathParser and FileHelper read back: the category's
 * schema, then a trimmed directory, then a trimmed file name.
 */
package com.meldabex.fusdk.entity;

import android.text.TextUtils;

import java.io.File;

public class PathGenerator {
    public final static String INTERNAL_FILTER_PATH = PathSchema.SCHEMA_ASSET + "fu_beauty.mp3";

    private PathGenerator() {}

    /**
     * 组装path, 无name的情况
     */
    public static String generate(PathCategory category, String pathOnly) {
        return generate(category, pathOnly, null);
    }

    /**
     * 组装path, name为path中最后一个文件的文件名
     */
    public static String generate(PathCategory category, String pathOnly, String name) {
        StringBuilder builder = new StringBuilder(category.schema());
        pathOnly = !TextUtils.isEmpty(pathOnly) ? pathOnly.trim() : "";
        name = !TextUtils.isEmpty(name) ? name.trim() : "";
        if (!TextUtils.isEmpty(pathOnly) && !TextUtils.isEmpty(name)) {
            if (!pathOnly.endsWith("/")) {
                pathOnly += File.separator;
            }
            if (name.startsWith("/")) {
                name = name.replaceFirst("/", "");
            }
        }
        return builder.append(pathOnly).append(name).toString();
    }
}
