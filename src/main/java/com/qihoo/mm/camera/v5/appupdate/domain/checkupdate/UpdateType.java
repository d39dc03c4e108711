/*
 * Maps the reply's Up_type code to an update mode. "1" gives SILENT, while "0", unknown codes and
 * null fall back to UN_SILENT.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.checkupdate;

public enum UpdateType {
    SILENT("1"), UN_SILENT("0");


    public final String code;
    UpdateType(String code) {
        this.code = code;
    }

    public static UpdateType enumWithCode(String code) {
        for (UpdateType type: values()) {
            if(type.code.equals(code)) return type;
        }

        return UN_SILENT;// 默认以非静默方式提示用户
    }
}
