package com.seltarix.lockscreen.util;

import android.content.Context;
import android.text.TextUtils;

import com.seltarix.lockscreen.datalist.DataListHelper;
import com.qihoo360.mobilesafe.core.process.ForegroundAppDetector;

/**
 * The app in the foreground at the last screen or power change, and whether it handles that
 * moment itself (an app of the white list, over which no lock screen is shown).
 */
public class ScreenState {
    private static ForegroundAppDetector detector;
    private static String lastPackage;

    public static synchronized void init(Context context) {
        if (detector == null) {
            detector = new ForegroundAppDetector(context);
        }
    }

    public static synchronized void refresh(Context context) {
        init(context);
        lastPackage = detector.getForegroundPackage();
    }

    public static synchronized String getLastPackage() {
        return lastPackage;
    }

    public static synchronized boolean isHandled() {
        return !TextUtils.isEmpty(lastPackage) && DataListHelper.getInstance().getWhiteList().contains(lastPackage);
    }
}
