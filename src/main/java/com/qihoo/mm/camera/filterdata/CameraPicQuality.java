/*
 * Three picture quality levels, each carrying an English display name that appears only in its
 * toString output.
 */
package com.qihoo.mm.camera.filterdata;

public enum CameraPicQuality {
    HIGH("High Picture Quality"),
    MIDDLE("Middle Picture Quality"),
    LOW("Low Picture Quality");

    private String displayName;

    CameraPicQuality(String name) {
        this.displayName = name;
    }

    @Override
    public String toString() {
        return "CameraPicQuality{" + "name='" + displayName + '\'' + '}';
    }
}
