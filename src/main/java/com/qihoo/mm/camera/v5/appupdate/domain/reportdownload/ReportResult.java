/*
 * Carries no data; ReportResponseParser returns a new one for each parsed response.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

public class ReportResult {

    public ReportResult() {
    }
}
