/*
 * Prefix strings that mark a path as an app asset or a local disk file.
 */
package com.meldabex.fusdk.entity;

/**
 * 路径协议, 目前有asset和本地文件(disk)
 */
public class PathSchema {
    public final static String SCHEMA_ASSET = "SCHEMA_ASSET://";
    public final static String SCHEMA_DISK = "SCHEMA_DISK://";
}
