package com.qihoo.mm.camera;

/**
 * The versions of the packs bundled in assets, one slot per LocalZipType in its order. Raising a slot makes
 * LocalZipInitializer unpack that pack again.
 */
public class VersionConfig {
    public static final int[] versions = {1, 1, 1, 1, 1, 1, 1, 1};
}
