package com.qihoo.mm.camera.applock.helper;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.qihoo.mm.camera.applock.ui.ScanningDialogFragment;
import com.qihoo.mm.camera.cloud.CloudConfigManager;
import com.qihoo.security.library.applock.util.AppLockUtil;
import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.share.SharedPrefs;

/**
 * Decides when the app lock scanning screen is offered, inside or outside the app, from cloud
 * switches and times kept in SharedPrefs.
 */
public class AppLockScanner {

    /**
     * Returns the package's last update time, which equals the install time for an app never
     * updated. If the lookup fails it returns now, so the six-hour check below fails.
     */
    private static long getLastUpdateTime() {
        long installTime = -1;

        try {
            PackageManager pm = AppContextHolder.getContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);

            installTime = info.firstInstallTime;
            installTime = info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            installTime = System.currentTimeMillis();
        }

        return installTime;
    }

    /**
     * Check whether the in-app scanning is due: no app lock password set, the cloud switch
     * enabled and enough time passed since the last open.
     */
    public static boolean isScanningDue() {
        // At the beginning, installed time took the place of open-time.
        boolean result = false;

        // Scanning is offered only to users who have not set an app lock password.
        if (!AppLockUtil.isPasswordSet(AppContextHolder.getContext())) {
            // Not set password.
            final boolean isCloudScanningOpen = 1 == CloudConfigManager.getIntConfig(
                    "tag_app_lock_scanning",
                    "key_app_lock_scanning_in_app_open",
                    0);

            // The cloud switch must be exactly 1; the default 0 keeps scanning off.
            if (isCloudScanningOpen) {
                final long openMillis = SharedPrefs.getLong(AppContextHolder.getContext(),
                        "key_app_lock_scanning_open_millis",
                        0l);
                final long now = System.currentTimeMillis();

                // Zero means scanning was never opened, so the wait runs from the last update: 6
                // hours (21,600,000 ms). After that it runs from the last open: 2 days
                // (172,800,000 ms).
                if (openMillis == 0l) {
                    final long six_hours = 6 * 60 * 60 * 1000;
                    result = six_hours <= (now - getLastUpdateTime());
                } else {
                    final long two_days = 2 * 24 * 60 * 60 * 1000;
                    result = two_days <= (now - openMillis);
                }
            }
        }

        return result;
    }

    /**
     * Check whether 24 hours passed since the last out-of-app check point.
     */
    private static boolean shouldCheckOutApp() {
        // The first call only records the time and returns false. Later calls return true at most
        // once per 24 hours and restart the interval, even if the caller then does not scan.
        long lastCheckMillis = SharedPrefs.getLong(AppContextHolder.getContext(),
                "key_app_lock_scanning_out_app_check_millis",
                0l);

        long currentTime = System.currentTimeMillis();
        boolean result = false;

        if (lastCheckMillis == 0l) {
            // The default value is zero, record current time at the first time.
            SharedPrefs.putLong(AppContextHolder.getContext(),
                    "key_app_lock_scanning_out_app_check_millis",
                    currentTime);
        } else if (currentTime - lastCheckMillis >= 24 * 60 * 60 * 1000) {
            // Check every 24 hours.
            // 1. Reset the node checking time.
            // 2. Return true.

            SharedPrefs.putLong(AppContextHolder.getContext(),
                    "key_app_lock_scanning_out_app_check_millis",
                    currentTime);

            result = true;
        }

        return result;
    }

    /**
     * Check if it's out-of-app time to scan.
     */
    private static boolean isOutAppScanDue() {
        boolean result = false;

        // Current time should be the point for checking.
        if (shouldCheckOutApp()) {
            // The check point is used up before the cloud switch and password are tested, so a day
            // with the switch off still restarts the 24-hour interval.
            final boolean isCloudScanningOpen = 1 == CloudConfigManager.getIntConfig(
                    "tag_app_lock_scanning",
                    "key_app_lock_scanning_out_app_open",
                    0);

            if (isCloudScanningOpen && !AppLockUtil.isPasswordSet(AppContextHolder.getContext())) {
                // Scanning shouldn't be opened again within two days.
                final long two_days = 2 * 24 * 60 * 60 * 1000;
                // With no open recorded (0), now minus 0 exceeds two days, so the first out-of-app
                // scan is due as soon as the other conditions hold.
                final long previousOpenMillis = SharedPrefs.getLong(AppContextHolder.getContext(),
                        "key_app_lock_scanning_open_millis",
                        0L);
                final long now = System.currentTimeMillis();

                result = two_days <= (now - previousOpenMillis);
            }
        }

        return result;
    }

    /**
     * Record the time which opens user to AppLockScanningActivity.
     */
    private static void recordOpenTime() {
        // Both launch paths write this key, which spaces in-app and out-of-app scanning alike.
        SharedPrefs.putLong(AppContextHolder.getContext(),
                "key_app_lock_scanning_open_millis",
                System.currentTimeMillis());
    }

    /**
     * Launch AppLockScanningActivity with {@link com.qihoo.mm.camera.applock.helper.AppLockNavigator}
     * if it's due to scan.
     */
    public static void launchOutAppScan() {
        if (isOutAppScanDue()) {
            // Recorded before starting, so the launch counts even if the activity never appears.
            recordOpenTime();
            AppLockNavigator.startScanningActivity(AppContextHolder.getContext());
        }
    }

    /**
     * Record the open time and show ScanningDialogFragment.
     */
    public static void showInAppScanning(Activity activity) {
        // A missing or finishing activity is skipped, and no open time is recorded.
        if (activity != null && !activity.isFinishing()) {
            recordOpenTime();
            final ScanningDialogFragment scanningDialogFragment = new ScanningDialogFragment();
            scanningDialogFragment.show(activity.getFragmentManager(), "InApp-openAppLockScanningInApp");
        }
    }
}
