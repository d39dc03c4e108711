/*
 * Lists every bundled zip. Each one is paired with its current version from VersionConfig.versions
 * by fixed index, its asset path, and the SharedPrefs key that holds its last loaded version.
 */
package com.qihoo.mm.camera.loader.local;

import com.qihoo.mm.camera.VersionConfig;

public enum LocalZipType {

    /**
     * The constants read indexes 0 through 7, so VersionConfig.versions needs at least eight
     * entries.
     */
    LOCAL_COMMON(VersionConfig.versions[0], "local/common.zip", "key_last_local_common_ver"),
    EDIT_FILTER(VersionConfig.versions[1], "base/edit.zip", "key_last_edit_filter_ver"),
    BASE_FILTER(VersionConfig.versions[2], "base/filters.zip", "key_last_base_filter_ver"),
    BASE_STICKER(VersionConfig.versions[3], "base/stickers.zip", "key_last_base_sticker_ver"),
    /**
     * COLLAGE_TEMPLATE stores its version under key_last_store_sticker_ver. Changing any key loses
     * the stored last version for that type.
     */
    COLLAGE_TEMPLATE(VersionConfig.versions[4], "collage/template.zip", "key_last_store_sticker_ver"),
    ADJUST_FILTER(VersionConfig.versions[5], "base/adjust.zip", "key_last_adjust_filter_ver"),
    DY_STICKER(VersionConfig.versions[6], "base/dys.zip", "key_last_dy_sticker_ver"),
    FACE_SWAP(VersionConfig.versions[7], "base/faces.zip", "key_last_face_swap_ver");

    public final int currVersion;
    public final String zipName;
    public final String sharepref_key;

    LocalZipType(int currVersion, String zipName, String sharepref_key) {
        this.currVersion = currVersion;
        this.zipName = zipName;
        this.sharepref_key = sharepref_key;
    }

    @Override
    public String toString() {
        return "LocalZipType{" +
                "currVersion=" + currVersion +
                ", zipName='" + zipName + '\'' +
                ", sharepref_key='" + sharepref_key + '\'' +
                '}';
    }
}
