/*
 * Sends ad show, click and close reports to AdvReportHelper, each on a new background thread so
 * the calling UI code returns at once. Show and click reports are dropped when the context or ad
 * data is null; close reports pass both through as given.
 */
package com.prirara.module.ads.card;

import android.content.Context;

import com.prirara.module.ads.AdsLogTags;
import com.meldabex.adv.help.AdvReportHelper;
import com.meldabex.adv.help.entity.AdvData;

/***
 *  广告上报，包括展现、点击、关闭
 */
public class AdReporter implements AdsLogTags {

    public static void reportShow(final Context context, final AdvData advData) {
        if (context == null || advData == null) {
            return;
        }

        // Each report gets its own thread and nothing orders them, so a click report can reach the
        // helper before an earlier show report.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvReportHelper.reportAdvShow(context, advData);
            }
        }).start();
    }

    public static void reportClick(final Context context, final AdvData advData) {
        if (context == null || advData == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvReportHelper.reportAdvClick(context, advData);
            }
        }).start();
    }

    public static void reportClose(final Context context, final AdvData advData) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvReportHelper.onAdClosed(context, advData);
            }
        }).start();
    }

}
