/*
 * Checks a list of runtime permissions and asks for the missing ones through an Activity or
 * support Fragment, reporting to a PermissionCallback. requestPermissions fills deniedPermissions
 * and sends a request with code 1000. The host must forward its onRequestPermissionsResult here;
 * that method drops granted entries, then calls onAllGranted or onPermissionsDenied. Below API 23
 * everything counts as granted at once.
 */
package com.qihoo.mm.camera.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PermissionRequester {
    public interface PermissionCallback {
        void onAllGranted();
        void onPermissionsDenied(List<String> deniedPermissions);
    }

    private Activity activity;
    private Fragment fragment;
    private PermissionCallback callback;
    /**
     * A copy of the caller's list, so later edits to that list don't change what is requested.
     */
    private List<String> permissions;
    /**
     * Permissions still missing; filled by requestPermissions and pruned by
     * onRequestPermissionsResult.
     */
    private LinkedList<String> deniedPermissions;
    /**
     * True when the app's targetSdkVersion is below M; fixed once in the constructor.
     */
    private boolean preMarshmallow = true;

    public PermissionRequester(Activity activity, List<String> permissions,PermissionCallback callback) {
        this.activity = activity;
        this.permissions = new ArrayList<>(permissions);
        deniedPermissions = new LinkedList<>();
        this.callback = callback;

        preMarshmallow = PermissionUtils.isPreMarshmallowTarget();
    }
    public PermissionRequester(Fragment fragment, List<String> permissions, PermissionCallback callback){
        this(fragment.getActivity(), permissions, callback);
        // The fragment's activity is used for checks, while the request itself goes through the
        // fragment, so the result arrives at the fragment.
        this.fragment = fragment;
    }

    public void requestPermissions(){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            if(callback != null){
                callback.onAllGranted();
            }
        }else{
            // Cleared so a repeated call starts from the grants as they are now.
            deniedPermissions.clear();
            deniedPermissions.addAll(PermissionUtils.getDeniedPermissions(activity, permissions));
            if(deniedPermissions.isEmpty()){
                if(callback != null){
                    callback.onAllGranted();
                }
            }else{
                String[] permissions = null;
                boolean ret;

                if(preMarshmallow){
                    permissions = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                }else{
                    List<String> list= new ArrayList<>();
                    Iterator<String> it = deniedPermissions.iterator();

                    while(it.hasNext()){
                        String permission = it.next();
                        PermissionUtils.shouldShowRationale(activity, permission);

                        list.add(permission);
                    }

                    permissions = list.toArray(new String[list.size()]);
                }

                // When a fragment was given it takes precedence over the activity.
                if(fragment != null){
                    ret = PermissionUtils.requestPermissions(fragment, permissions,1000);
                }else{
                    ret = PermissionUtils.requestPermissions(activity, permissions,1000);
                }

                // False means nothing was sent (host finishing or detached, or an empty array), so
                // the callback hears about the denial right away.
                if(!ret){
                    if(callback != null){
                        callback.onPermissionsDenied(new ArrayList<>(deniedPermissions));
                    }
                }
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Results with any other request code are ignored, so the host must not reuse 1000 for its
        // own requests.
        if(requestCode == 1000){
            int len = permissions.length;
            for (int i = 0; i < len; i++){
                // Assumes grantResults is at least as long as permissions.
                int res = grantResults[i];
                String permission = permissions[i];

                if(!preMarshmallow){
                    if(res == PackageManager.PERMISSION_GRANTED){
                        deniedPermissions.remove(permission);
                    }
                }else{
                    // results reported to old target SDKs are not reliable, so check again
                    if(PermissionUtils.hasPermission(activity, permission)){
                        deniedPermissions.remove(permission);
                    }
                }
            }

            // Each callback gets a fresh copy of the list, so later changes here don't reach it.
            if(callback != null){
                if(deniedPermissions.isEmpty()){
                    callback.onAllGranted();
                }else{
                    callback.onPermissionsDenied(new ArrayList<>(deniedPermissions));
                }
            }
        }
    }

    /**
     * After release, the callbacks no longer fire.
     */
    public void release() {
        activity = null;
        fragment = null;
        callback = null;
    }
}
