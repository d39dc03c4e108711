package com.qihoo.mm.camera.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionRequesterTest {
    private final List<String> answers = new ArrayList<>();

    private PermissionRequester requester(Activity activity) {
        return new PermissionRequester(activity, Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
                new PermissionRequester.PermissionCallback() {
                    @Override
                    public void onAllGranted() {
                        answers.add("granted");
                    }

                    @Override
                    public void onPermissionsDenied(List<String> denied) {
                        answers.add("denied " + denied);
                    }
                });
    }

    @Test
    public void asksForTheMissingPermissionsAndReportsWhatStaysDenied() {
        com.qihoo360.mobilesafe.util.AppContextHolder.setContext(org.robolectric.RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PermissionRequester requester = requester(activity);
        requester.requestPermissions();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        requester.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        requester.onRequestPermissionsResult(7, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        requester.onRequestPermissionsResult(1000, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("denied [" + Manifest.permission.CAMERA + "]", "granted"), answers);

        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        requester(activity).requestPermissions();
        assertTrue(answers.get(2).equals("granted"));
    }
}
