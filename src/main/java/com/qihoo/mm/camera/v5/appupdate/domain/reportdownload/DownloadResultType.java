/*
 * String codes for download failure and success, sent as the report's Type field.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

public enum DownloadResultType {
    FAILURE("0"),
    SUCCESS("1");

    final String code;

    DownloadResultType(String code) {
        this.code = code;
    }
}
