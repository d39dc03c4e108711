package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void withoutStorageAccessAnyTapLeadsToTheAppSettings() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startVideoView(caller, "/sdcard/DCIM/Camera/POLA/v.mp4", 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        video.findViewById(R.id.video_back_img).performClick();
        assertFalse(video.isFinishing());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(video).getNextStartedActivity().getAction());
    }

    @Test
    public void theVideoScreenOpensFromItsLauncherAndItsBackButtonLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startVideoView(caller, "/sdcard/DCIM/Camera/POLA/v.mp4", 1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.isFinishing());
        video.findViewById(R.id.video_back_img).performClick();
        assertTrue(video.isFinishing());
    }
}
