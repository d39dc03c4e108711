/*
 * Singleton that decides whether each page type is switched on, using the "tag_lucky" cloud config
 * values. It then opens the page after reporting a statistic. Page types 1 and 2 each have their
 * own switch key and stat id, and every other type shares a third.
 */
package com.qihoo.mm.camera.lucky;

import android.content.Context;

import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.mm.camera.support.StatsReporter;
import com.qihoo.mm.camera.ui.IntentLauncher;

public class LuckyPageManager {

    /**
     * Holder class: the single instance is created by class initialization the first time
     * getInstance touches it.
     */
    public static class InstanceHolder {
        private static final LuckyPageManager INSTANCE = new LuckyPageManager();
    }

    private LuckyPageManager() {
    }

    public static LuckyPageManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isPageEnabled(int pageType) {
        // The page counts as enabled only when the config value equals 1. The third argument, 1,
        // is the default passed to getIntConfig.
        int switchValue = CloudConfigManager.getIntConfig("tag_lucky", getSwitchKey(pageType), 1);
        return (switchValue == 1);
    }

    /**
     * Type 1 maps to the home key, type 2 to the store key, and any other value to the
     * clone-completion key.
     */
    private String getSwitchKey(int pageType) {
        switch (pageType) {
            case 1:
                return "key_lucky_home_page_switch";
            case 2:
                return "key_lucky_store_page_switch";
            default:
                return "key_lucky_clone_completion_page_switch";
        }
    }

    public void openPage(Context context, int pageType) {
        // The stat is reported before the page is launched, one id per type, with the same 1, 2,
        // other split as getSwitchKey.
        reportPageStat(pageType);
        IntentLauncher.startLucky(context, pageType);
    }

    private void reportPageStat(int pageType) {
        switch (pageType) {
            case 1:
                StatsReporter.report(25001);
                break;
            case 2:
                StatsReporter.report(20054);
                break;
            default:
                StatsReporter.report(21053);
                break;
        }
    }
}
