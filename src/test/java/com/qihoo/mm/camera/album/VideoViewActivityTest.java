package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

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

    @Test
    public void anUnsavedCaptureIsCopiedToTheCameraFolderAndDeleteDropsTheCopy() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.cameraPath, 100000, 100000, 100000);
        // The device's media table, where the copy is scanned in and removed again.
        ListenerManagerTest.FakeMedia.photos = new Object[0][];
        Robolectric.setupContentProvider(ListenerManagerTest.FakeMedia.class, android.provider.MediaStore.AUTHORITY);
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class)
                .putExtra("video_path", clip.getPath()).putExtra("skip_from_page", 0);
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        View action = video.findViewById(R.id.save_or_delete).findViewById(R.id.edit_save_img);
        View progress = video.findViewById(R.id.save_or_delete).findViewById(R.id.progress_view);
        action.performClick();
        assertEquals(View.VISIBLE, progress.getVisibility());
        // The copy is made in the background; the button turns to delete a second after it is done.
        for (int i = 0; i < 2000 && progress.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        File[] saved = new File(CameraStorage.getCameraPath()).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
        assertEquals(4, saved[0].length());
        assertTrue(clip.exists());

        action.performClick();
        for (int i = 0; i < 2000 && saved[0].exists(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(saved[0].exists());
        assertTrue(clip.exists());
    }
}
