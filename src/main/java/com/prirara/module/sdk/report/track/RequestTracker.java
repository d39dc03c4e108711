package com.prirara.module.sdk.report.track;

import android.content.Context;

import com.meldabex.adv.help.entity.AdvData;
import com.prirara.module.sdk.network.NetworkManager;
import com.prirara.module.sdk.network.api.NetworkCallbacks;

import java.util.List;

/**
 * Reports to the ad server the shows and clicks of ads, and failed ad requests.
 */
public class RequestTracker {
    private static final RequestTracker INSTANCE = new RequestTracker();

    public static RequestTracker getInstance() {
        return INSTANCE;
    }

    /** Makes sure the network the reports go through is set up. */
    public static void init(Context context) {
        NetworkManager.getUrl().init(context, NetworkCallbacks.EngineType.VOLLEY);
    }

    public void report(Context context, RequestErrorType type, List<AdvData> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        ReportSender.send(ReportSender.of(type.name(), "ads", ReportSender.ads(list)));
    }

    public void track(Context context, int mid, RequestErrorType type, int code) {
        ReportSender.send(ReportSender.of(type.name(), "mid", mid, "code", code));
    }

    public void reportError(Context context, int mid, RequestErrorType type, int code) {
        track(context, mid, type, code);
    }

    public void reportInvalid(Context context, int type, String url, AdvData data, int httpCode) {
        ReportSender.send(ReportSender.of(RequestErrorType.Invalid.name(), "type", type, "url", url,
                "mid", data.mid, "adid", data.adid, "code", httpCode));
    }
}
