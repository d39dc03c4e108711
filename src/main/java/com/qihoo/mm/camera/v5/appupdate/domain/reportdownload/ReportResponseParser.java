/*
 * Turns the report response into a ReportResult; the response text is not read, so every call
 * yields a new, empty result.
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

import com.qihoo.mm.camera.v5.appupdate.api.ResponseParser;

public class ReportResponseParser implements ResponseParser {
    @Override
    public Object parse(String json) {
        return parseReport(json);
    }

    public ReportResult parseReport(String json) {
        return new ReportResult();
    }

}
