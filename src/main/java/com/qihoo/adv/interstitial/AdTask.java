/*
 * Lifecycle of one cached ad: load, react to data events, schedule or show, then stop and release.
 */
package com.qihoo.adv.interstitial;

import com.meldabex.adv.help.eventbus.AdvEvent;

public interface AdTask {
    void load();
    void onEventBackgroundThread(AdvEvent event);
    void stop();
    int getMid();
    boolean showNow();
    boolean scheduleShow(long dueTime);
    void release();
    void setCallback(AdCallback callback);
}
