/*
 * Ties the download report together: requests go to the apklog path, DownloadReportData becomes
 * parameters through ReportParamsBuilder, and responses become ReportResult through
 * ReportResponseParser, with each call creating a new builder or parser.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

import com.qihoo.mm.camera.v5.appupdate.api.ApiDomain;
import com.qihoo.mm.camera.v5.appupdate.api.RequestParamsBuilder;
import com.qihoo.mm.camera.v5.appupdate.api.ResponseParser;

public class DownloadReportSpec implements ApiDomain<DownloadReportData, ReportResult> {

    @Override
    public String getPath() {
        return "apklog";
    }

    @Override
    public RequestParamsBuilder<DownloadReportData> getParamsBuilder() {
        return new ReportParamsBuilder();
    }

    @Override
    public ResponseParser<ReportResult> getParser() {
        return new ReportResponseParser();
    }
}
