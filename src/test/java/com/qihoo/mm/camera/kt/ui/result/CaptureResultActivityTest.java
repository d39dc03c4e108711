package com.qihoo.mm.camera.kt.ui.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowValueAnimator;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureResultActivityTest.FrameDelay.class)
public class CaptureResultActivityTest {
    /**
     * Robolectric's Choreographer shadow has a getFrameDelay() of its own (a Duration), so the
     * framework's ValueAnimator.getFrameDelay() fails to bind; this answers it with that delay.
     */
    @Implements(android.animation.ValueAnimator.class)
    public static class FrameDelay extends ShadowValueAnimator {
        @Implementation
        protected static long getFrameDelay() {
            return ShadowChoreographer.getFrameDelay().toMillis();
        }
    }

    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    /** Screens are closed after each test, so no endless loading animation outlives it. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
            }
        }
        started.clear();
    }
    private String picture;

    private <T extends android.app.Activity> ActivityController<T> track(ActivityController<T> c) {
        started.add(c);
        return c;
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        server.ApiServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "capture.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        picture = file.getPath();
        // A mounted card whose camera folder has room: 1 GB free.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.getCameraPath(), 262144, 262144, 262144);
    }

    private Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("extras_picture_path", picture).putExtra("extras_filter_path", "/filters/f1");
    }

    @Test
    public void saveHandsThePictureToTheSaveScreen() {
        CaptureResultActivity result = track(Robolectric.buildActivity(CaptureResultActivity.class, intent(CaptureResultActivity.class)).setup()).get();
        result.findViewById(R.id.save).performClick();

        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(CaptureSaveActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(picture, next.getStringExtra("extras_picture_path"));
        assertTrue(result.isFinishing());
    }

    /** Until the JPEG is written, the screen's progress line holds and waits one frame at a time. */
    private CaptureSaveActivity saved(ActivityController<CaptureSaveActivity> controller) throws InterruptedException {
        CaptureSaveActivity save = track(controller).setup().get();
        for (int i = 0; i < 200 && save.findViewById(R.id.share_list_view) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return save;
    }

    @Test
    public void theSaveScreenWritesAndScansTheJpegThenShowsTheShareList() throws Exception {
        CaptureSaveActivity save = saved(Robolectric.buildActivity(CaptureSaveActivity.class, intent(CaptureSaveActivity.class)));
        assertEquals(View.VISIBLE, save.findViewById(R.id.share_list_view).getVisibility());
        String scanned = null;
        for (int i = 0; i < 100 && scanned == null; i++) {
            Thread.sleep(50);
            scanned = ShadowMediaScannerConnection.getSavedPaths().isEmpty() ? null : ShadowMediaScannerConnection.getSavedPaths().iterator().next();
        }
        assertTrue(scanned.startsWith(CameraStorage.getCameraPath()));
        assertTrue(new File(scanned).length() > 0);
    }

    @Test
    public void sharingGrantsCoinsOnReturnOnceEverySixHours() throws Exception {
        ActivityController<CaptureSaveActivity> controller = Robolectric.buildActivity(CaptureSaveActivity.class, intent(CaptureSaveActivity.class));
        CaptureSaveActivity save = saved(controller);
        for (int round = 0; round < 2; round++) {
            // The shown more button, tapped where it stands (no share app here: more2).
            boolean more = save.findViewById(R.id.edit_share_more_layout).getVisibility() == View.VISIBLE;
            TapOnScreen.tap(save.findViewById(more ? R.id.edit_share_more : R.id.edit_share_more2));
            assertEquals(Intent.ACTION_SEND, shadowOf(save).getNextStartedActivity().getAction());
            controller.pause().stop().restart().start().resume();
            assertEquals(5, SlotsPrefs.getAvailableCoins());
        }
        assertEquals(SaveImageResultCoinActvity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(save).getNextStartedActivity());
    }
}
