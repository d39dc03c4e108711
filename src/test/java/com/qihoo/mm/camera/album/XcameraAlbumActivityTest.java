package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class XcameraAlbumActivityTest {

    @Test
    public void withoutCameraPhotosTheAlbumSaysSoAndBackLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startXcameraAlbum(caller, PhotoFromType.values()[0]);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        XcameraAlbumActivity album = Robolectric.buildActivity(XcameraAlbumActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, album.findViewById(R.id.album_no_photo).getVisibility());
        assertEquals(View.GONE, album.findViewById(R.id.album_recycler).getVisibility());
        album.findViewById(R.id.pola_back).performClick();
        assertTrue(album.isFinishing());
    }

    @Test
    public void cameraPhotosLoadedAfterOpeningFillTheGridAndOpenInTheEditor() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File shot = new File(CameraStorage.getCameraPath(), "POLA_1.jpg");
        shot.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
        ListenerManagerTest.FakeMedia.photos = new Object[][]{
                {"/sdcard/DCIM/other.jpg", 200, 200, 2000L}, {shot.getPath(), 200, 200, 1000L}};
        Robolectric.setupContentProvider(ListenerManagerTest.FakeMedia.class, MediaStore.AUTHORITY);
        XcameraAlbumActivity album = Robolectric.buildActivity(XcameraAlbumActivity.class).setup().get();
        View grid = album.findViewById(R.id.album_recycler);
        assertEquals(View.GONE, grid.getVisibility());

        ListenerManager.getInstance().loadPhotos();
        for (int i = 0; i < 2000 && grid.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, album.findViewById(R.id.album_no_photo).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        album.findViewById(R.id.img_frist).performClick();
        Intent edit = shadowOf(album).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(shot.getPath(), edit.getStringExtra("image_path"));
    }
}
