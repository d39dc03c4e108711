/*
 * Static helpers that report ad shows, clicks, installs, launches, complaints, closes and bad URLs
 * to the SDK's trackers and stat logger. Show and click reports are deduplicated per AdvData
 * through its isReportShow and isReportClick flags, set before sending, and the lists handed
 * downstream hold clone() results rather than the caller's objects.
 */
package com.meldabex.adv.help;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.module.sdk.ad.factory.AdSourceFactory;
import com.prirara.module.sdk.ad.manager.AdvManager;
import com.prirara.module.sdk.base.AdSource;
import com.prirara.module.sdk.adloader.AdLoader;
import com.prirara.module.sdk.dot.DotScheduler;
import com.prirara.module.sdk.report.stat.AdvStatLogger;
import com.prirara.module.sdk.report.track.ActionLogger;
import com.prirara.module.sdk.report.track.RequestErrorType;
import com.prirara.module.sdk.report.track.RequestTracker;
import com.meldabex.adv.help.entity.AdvData;
import com.meldabex.adv.help.init.MagicSdk;

import java.util.ArrayList;
import java.util.List;

public class AdvReportHelper {

    private static final String LOG_TAG = AdvReportHelper.class.getSimpleName();

    /**
     * A null context does nothing.
     */
    public static void checkReport(Context context) {
        if (context != null) {
            RequestTracker.init(context);
        }
    }

    /**
     * Only unflagged items are flagged, logged and sent: [A already shown, B new] sends only B,
     * and an all-flagged list sends nothing. Unlike the single-item form, no source is told
     * through onShown.
     */
    public static void reportAdvShow(Context context, ArrayList<AdvData> list) {

        if (context != null && list != null && !list.isEmpty()) {
            ArrayList<AdvData> temp = new ArrayList<AdvData>();
            for (AdvData data : list) {
                if (!data.isReportShow) {
                    data.isReportShow = true;
                    temp.add(data);
                    AdvStatLogger.logShow(context, data);
                }
            }

            if (!temp.isEmpty()) {
                sendShowReports(context, temp);
            }

        }

    }

    /**
     * After sending and logging, the source found from data.getSource() is told through onShown.
     */
    public static void reportAdvShow(Context context, AdvData data) {
        if (context == null || data == null) {
            return;
        }
        if (!data.isReportShow) {
            data.isReportShow = true;
            ArrayList<AdvData> temp = new ArrayList<>();
            temp.add(data);
            sendShowReports(context, temp);
            AdvStatLogger.logShow(context, data);

            AdSource adSource = AdSourceFactory.getSource(data.getSource());
            if (adSource != null) {
                adSource.onShown(context, data.mid, data.getSource(), data.pid);
            }
        }
    }

    /**
     * The same clone list goes to the request tracker as a Show report, to AdLoader.handleAdvData
     * and to the impression report.
     */
    private static void sendShowReports(Context context, ArrayList<AdvData> list) {
        ArrayList<AdvData> temp = new ArrayList<AdvData>();
        for (AdvData data : list) {
            temp.add(data.clone());
        }

        RequestTracker.getInstance().report(context, RequestErrorType.Show, temp);
        AdLoader.getInstance().handleAdvData(context, temp);

        AdvManager.getInstance().reportImpressions(context, temp);
    }

    /**
     * Same flag-then-send pattern as the list show report, for clicks.
     */
    public static void reportAdvClick(Context context, List<AdvData> list) {

        if (context != null && list != null && !list.isEmpty()) {
            ArrayList<AdvData> temp = new ArrayList<AdvData>();
            for (AdvData data : list) {
                if (!data.isReportClick) {
                    data.isReportClick = true;
                    temp.add(data);
                    AdvStatLogger.logClick(context, data);
                }
            }

            if (!temp.isEmpty()) {
                sendClickReports(context, temp);
            }

        }

    }

    public static void reportAdvClick(Context context, AdvData data) {

        if (context == null || data == null) {
            return;
        }

        if (!data.isReportClick) {
            data.isReportClick = true;
            ArrayList<AdvData> temp = new ArrayList<AdvData>();
            temp.add(data);
            sendClickReports(context, temp);
            AdvStatLogger.logClick(context, data);
        }

    }

    /**
     * Checks and sets no click flag: it sends whenever adid and adid2 differ, TextUtils.equals
     * treating two nulls as equal, so each such call reports again.
     */
    public static void reportAdvClick2(Context context, AdvData data) {
        if (context == null || data == null) {
            return;
        }

        if (!TextUtils.equals(data.adid, data.adid2)) {
            ArrayList<AdvData> temp = new ArrayList<AdvData>();
            temp.add(data);
            sendClickReports(context, temp);
            AdvStatLogger.logClick(context, data);
        }

    }

    /**
     * Only the first clone goes to ActionLogger; the list is never empty here, since every caller
     * passes at least one item.
     */
    private static void sendClickReports(Context context, ArrayList<AdvData> list) {

        ArrayList<AdvData> temp = new ArrayList<AdvData>();
        for (AdvData data : list) {
            temp.add(data.clone());
        }

        ActionLogger.logClick(context, temp.get(0));

        RequestTracker.getInstance().report(context, RequestErrorType.Click, temp);
    }

    public static void logInstalledReport(Context context, String installedAid) {
        if (context != null) {
            ActionLogger.logInstalled(context, installedAid);
        }
    }

    public static void logLaunchReport(Context context, String launchAid) {
        if (context != null) {
            ActionLogger.logLaunch(context, launchAid);
        }
    }

    /**
     * Uses MagicSdk's app context and does nothing when it or data is null.
     */
    public static void reportInvalidUrl(int type, String url, AdvData data, int httpStaCode) {
        Context context = MagicSdk.getAppContext();
        if (context != null && data != null) {
            AdvData temp = data.clone();
            RequestTracker.getInstance().reportInvalid(context, type, url, temp, httpStaCode);
        }
    }

    /**
     * Sends the reason with a clone through DotScheduler.reportAdClick.
     */
    public static void doAdvComplainReport(Context context, AdvData data, String reason) {
        if (context != null && data != null) {
            DotScheduler.reportAdClick(context, data.clone(), reason);
        }
    }

    public static void onAdClosed(Context context, AdvData data) {
        if (context != null && data != null) {
            AdvStatLogger.logClosed(context, data);
        }
    }

}
