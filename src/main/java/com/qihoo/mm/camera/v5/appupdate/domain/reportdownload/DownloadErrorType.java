/*
 * Gives each download failure kind the string code sent as the report's error field.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

public enum DownloadErrorType {
    DEFAULT("0"),
    CANCEL("1"),
    DISCONNECT_NETWORK("2"),
    SERVER_ERROR("3");

    final String code;

    DownloadErrorType(String code) {
        this.code = code;
    }

}
