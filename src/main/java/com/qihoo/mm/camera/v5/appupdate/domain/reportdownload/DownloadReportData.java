/*
 * Immutable record of one finished download (outcome, elapsed time, failure kind and URL), which
 * ReportParamsBuilder turns into the apklog report's request parameters.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

public class DownloadReportData {
    public final DownloadResultType resultType;
    public final long spendTime;
    public final DownloadErrorType errorType;
    public final String url;

    public DownloadReportData(DownloadResultType resultType, long spendTime, DownloadErrorType errorType, String url) {
        this.resultType = resultType;
        this.spendTime = spendTime;
        this.errorType = errorType;
        this.url = url;
    }
}
