/*
 * Flattens a DownloadReportData into four request parameters: Type, Spend_time, error and Url. The
 * enums contribute their code strings, and the elapsed time becomes decimal text, so 1500 is sent
 * as "1500".
 */
package com.qihoo.mm.camera.v5.appupdate.domain.reportdownload;

import com.qihoo.mm.camera.v5.appupdate.api.RequestParamsBuilder;

import java.util.HashMap;
import java.util.Map;

public class ReportParamsBuilder implements RequestParamsBuilder<DownloadReportData> {
    @Override
    public Map<String, String> build(DownloadReportData requestData) throws Exception {
        Map<String, String> args = new HashMap<String, String>();
        args.put("Type", requestData.resultType.code);
        args.put("Spend_time", "" + requestData.spendTime);
        args.put("error", requestData.errorType.code);
        args.put("Url", requestData.url);
        return args;
    }
}
