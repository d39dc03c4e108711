/*
 * Decides between the activity-based charging screen and the float-view mode, and starts or tears
 * down each one. The "from" code forces the charging state: 1 is treated as charging and 2 as not
 * charging, while any other value uses the live charging state. isEnabled chooses the primary lock
 * type while charging and the secondary type otherwise, and requires ChargingChecker to be
 * available.
 */
package com.seltarix.lockscreen.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.seltarix.lockscreen.LockScreenTypeEnum;
import com.seltarix.lockscreen.activity.DismissActivity;
import com.seltarix.lockscreen.activity.MobileChargingActivity;
import com.seltarix.lockscreen.device.ChargingChecker;
import com.seltarix.lockscreen.sdk.LockScreenController;
import com.seltarix.lockscreen.sdk.LockScreenSdk;
import com.seltarix.lockscreen.service.LockScreenFloatViewService;
import com.seltarix.lockscreen.systemobserver.SystemStatusObserver;

public class LockScreenLauncher {
    /**
     * Returns true when float-view mode does not apply to the forced state. Example: from=1 with
     * float view off for charging returns true. If float view is on, control falls through to the
     * live check, which needs shouldLock and no float mode for the actual charging state.
     */
    public static boolean shouldShow(int from) {
        if (LockScreenSdk.getInstance().getHelper().isEnabled()) {
            if (1 == from
                    && !isEnabled(true)) {
                return true;
            } else if (2 == from
                    && !isEnabled(false)) {
                return true;
            } else {
                if (shouldLock() && !isEnabled(isCharging())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    public static boolean isEnabled(boolean isCharing) {
        return ChargingChecker.isAvailable() && isFloatViewMode(isCharing);
    }


    public static boolean isFloatViewMode(boolean isCharging) {
        if (isCharging) {
            return SmartSwitches.getLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW;
        } else {
            return SmartSwitches.getSecondaryLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW;
        }
    }

    public static void tryShow(Context context, int from) {
        if (shouldLock()) {
            show(context, from);
        }
    }

    public static void show(Context context, int from) {
        boolean isCharging = isCharging();
        {
            if (2 == from) {
                isCharging = false;
            }
            if (1 == from) {
                isCharging = true;
            }
        }
        showLock(context, from, isCharging);
    }

    /**
     * When float mode applies, this only finishes an ACTIVITY-type lock and stops the float view;
     * it starts no screen itself. Otherwise it starts MobileChargingActivity.
     */
    public static void showLock(Context context, int from, boolean isCharging) {
        if (isEnabled(isCharging)) {
            dismissLock(context);
        } else {
            showChargingActivity(context, from);
        }
    }

    public static void dismissLock(Context context) {
        if (LockScreenController.getInstance().getLockScreenType() == LockScreenTypeEnum.ACTIVITY) {
            Activity activity = LockScreenController.getInstance().getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
        stopFloatView(context);
    }

    public static void showChargingActivity(Context context, int from) {
        // Stops a running float view before the activity starts, so the two lock surfaces are not
        // shown together.
        if (LockScreenController.getInstance().getLockScreenType() == LockScreenTypeEnum.FLOAT_VIEW) {
            LockScreenFloatViewService.stopFloatView(context);
        }
        Intent intent = new Intent(context, MobileChargingActivity.class);
        // NEW_TASK is required because the context may be a service or receiver rather than an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static boolean shouldLock() {
        // Smart boost alone is enough to lock, but smart lock counts only while charging. Example:
        // boost off, lock on, not charging gives false.
        return SmartSwitches.isSmartBoostEnabled() || (isCharging() && SmartSwitches.isSmartLockEnabled());
    }

    public static boolean isCharging() {
        return SystemStatusObserver.getInstance.getSystemStatus().getCharge().isCharging();
    }

    public static void stopFloatView(Context context) {
        LockScreenFloatViewService.stopFloatView(context);
    }

    public static void startDismissActivity(Context context, boolean show, boolean hasSysPwd) {
        Intent intent = new Intent(context, DismissActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("show", show);
        intent.putExtra("has_sys_pwd", hasSysPwd);
        context.startActivity(intent);
    }
}
