/*
 * Maps the reply's Up_flag code to a forcing mode. "1" gives FORCE, while "0", any other value or
 * null gives UN_FORCE.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

public enum UpdateFlag {
    FORCE("1"), UN_FORCE("0");
    public final String code;

    UpdateFlag(String code) {
        this.code = code;
    }

    public static UpdateFlag enumWithCode(String code) {
        for (UpdateFlag type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }

        return UN_FORCE;

    }
}
