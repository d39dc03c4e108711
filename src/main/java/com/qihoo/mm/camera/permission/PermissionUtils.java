/*
 * Static helpers over the support-library permission APIs. They check a grant, filter a list down
 * to the denied permissions, send requests from an Activity or Fragment, and open the app's
 * settings screen. The request helpers return whether a request was actually sent.
 * isPreMarshmallowTarget reads the app's targetSdkVersion once and caches it in a static field.
 */
package com.qihoo.mm.camera.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.PermissionChecker;

import com.qihoo360.mobilesafe.util.AppContextHolder;
import com.qihoo360.mobilesafe.util.IntentUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PermissionUtils{
    /**
     * 0 means not read yet. If ApplicationInfo is null it stays 0, so the check reports pre-M and
     * retries on the next call.
     */
    public static int targetSdk = 0;


    public static boolean hasPermission(Context context, String permission){
        return PermissionChecker.checkSelfPermission(context,permission) == PermissionChecker.PERMISSION_GRANTED;
    }
    public static List<String> getDeniedPermissions(Context context, List<String> permissions){
        // An immutable empty list is returned for a null context or a null or empty input, so
        // callers must not add to the result.
        List<String> deniedPermissions = Collections.emptyList();

        if(context != null && permissions != null && !permissions.isEmpty()){
            deniedPermissions = new ArrayList<>();
            for(String permission : permissions){
                if(!hasPermission(context,permission)){
                    deniedPermissions.add(permission);
                }
            }
        }
        return deniedPermissions;
    }


    public static boolean requestPermissions(Activity activity, String[] permission, int requestCode){
        boolean ret = false;

        // Returns false and sends nothing when the activity is null or finishing, or when the
        // array is null or empty.
        if(activity != null && !activity.isFinishing() && permission != null && permission.length != 0){
            ActivityCompat.requestPermissions(activity,permission,requestCode);
            ret = true;
        }

        return ret;
    }
    public static boolean requestPermissions(Fragment fragment, String[] permission, int requestCode){
        boolean ret = false;

        // Same rule as the Activity overload, with a detached fragment in place of a finishing
        // activity.
        if(fragment != null && !fragment.isDetached() && permission != null && permission.length != 0){
            fragment.requestPermissions(permission,requestCode);
            ret = true;
        }

        return ret;
    }
    public static boolean shouldShowRationale(Activity activity,String permission){
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,permission);
    }



    /**
     * Synchronized so the first read and the cache write happen one thread at a time. For example,
     * target 22 gives true and target 23 gives false.
     */
    public static synchronized boolean isPreMarshmallowTarget(){
        if(targetSdk == 0){
            ApplicationInfo ai = AppContextHolder.getContext().getApplicationInfo();
            if (ai != null) {
                targetSdk = ai.targetSdkVersion;
            }
        }

        return targetSdk < Build.VERSION_CODES.M;
    }

    public static boolean openAppSettings(Context context) {

        boolean isSucceed = false;
        // Any exception, such as no activity handling the intent, makes the method return false
        // instead of propagating.
        try {
            Intent intent = IntentUtils.getAppSettingsIntent(context.getPackageName());
            context.startActivity(intent);
            isSucceed = true;
        } catch (Exception e) {
        }

        return isSucceed;
    }
}
