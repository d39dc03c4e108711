/*
 * Ties each path category to its schema prefix, which PathGenerator prepends and FileHelper strips
 * before reading.
 */
package com.meldabex.fusdk.entity;

public enum PathCategory {
    PATH_ASSET(PathSchema.SCHEMA_ASSET)
    , PATH_DISK(PathSchema.SCHEMA_DISK)
    ;

    private String mSchema;
    PathCategory(String schema) {
        mSchema = schema;
    }

    public String schema() {
        return mSchema;
    }

}
