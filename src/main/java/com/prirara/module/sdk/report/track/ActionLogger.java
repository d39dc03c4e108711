package com.prirara.module.sdk.report.track;

import android.content.Context;

import com.meldabex.adv.help.entity.AdvData;

import org.json.JSONObject;

/**
 * Reports to the ad server what the user did with an ad: click, then install and launch of its app.
 */
public class ActionLogger {
    public static void logClick(Context context, AdvData data) {
        ReportSender.send(ReportSender.of("action_click", "mid", data.mid, "adid", data.adid, "pkg", data.pkg));
    }

    public static void logInstalled(Context context, String adid) {
        ReportSender.send(ReportSender.of("action_installed", "adid", adid));
    }

    public static void logLaunch(Context context, String adid) {
        ReportSender.send(ReportSender.of("action_launch", "adid", adid));
    }

    /** Lets the dot reports go out the same way. */
    public static void send(JSONObject report) {
        ReportSender.send(report);
    }
}
