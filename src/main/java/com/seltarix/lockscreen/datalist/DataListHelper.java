/*
 * Keeps one process-wide instance that creates three list loaders when it is built and hands out
 * copies of what they hold. Each loader starts reading its file on a background thread as soon as
 * it is created. A getter called before that read finishes returns an empty list, and later calls
 * return whatever the last load stored.
 */
package com.seltarix.lockscreen.datalist;

import com.seltarix.lockscreen.sdk.LockScreenSdk;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DataListHelper {
    private static String tagName = "V5DataListHelper";

    private static DataListHelper instance;

    /**
     * Creates the instance lazily under the class lock, and the field initializers then ask the
     * SDK for its context at that moment.
     */
    public static synchronized DataListHelper getInstance() {
        if (instance == null) {
            instance = new DataListHelper();
        }
        return instance;
    }

    public ListFileLoader chargingPkgs = ListLoaderFactory
            .createChargingList(LockScreenSdk.getInstance().getContext());
    public ListFileLoader killList = ListLoaderFactory
            .createKillList(LockScreenSdk.getInstance().getContext());
    public ListFileLoader whiteList = ListLoaderFactory
            .createWhiteList(LockScreenSdk.getInstance().getContext(), tagName);


    private DataListHelper() {
    }

    public List<String> getKillList() {
        ArrayList<String> list = new ArrayList<String>();
        killList.copyTo(list);
        return list;
    }

    public List<String> getWhiteList() {
        ArrayList<String> list = new ArrayList<String>();
        whiteList.copyTo(list);
        return list;
    }

    /**
     * Returns a copy-on-write list, unlike the other two getters, so callers can iterate it while
     * it is being changed.
     */
    public List<String> getChargingPkgs() {
        CopyOnWriteArrayList<String> list = new CopyOnWriteArrayList<String>();
        chargingPkgs.copyTo(list);
        return list;
    }
}
