package com.qihoo.mm.camera.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}
