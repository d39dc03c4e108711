package com.qihoo.mm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        server.ApiServer.start();
        // The camera tile's hint animation repeats until the tile is tapped; it is taken as seen.
        SharedPrefs.putLong(RuntimeEnvironment.getApplication(), "key_home_camera_guide_animator", System.currentTimeMillis());
    }

    private final java.util.List<ActivityController<?>> started = new java.util.ArrayList<>();

    /** Screens are closed after each test, so no endless hint animation outlives it. */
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

    private ActivityController<HomeActivity> start(Intent intent) {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static int page(HomeActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.home_view_pager)).getCurrentItem();
    }

    private static Intent home() {
        return new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class);
    }

    @Test
    public void firstLaunchOpensTheCameraPageAndLaterOnesTheMainPage() {
        HomeActivity first = start(home()).get();
        assertEquals(2, ((ViewPager) first.findViewById(R.id.home_view_pager)).getAdapter().getCount());
        assertEquals(1, page(first));

        assertEquals(0, page(start(home()).get()));
    }

    @Test
    public void sourcesAndNotificationsPickTheirPage() {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        // "One more" from the save screen returns to the camera, "home" to the main page.
        assertEquals(1, page(start(home().putExtra("extra_from", 12)).get()));
        ActivityController<HomeActivity> controller = start(home().putExtra("extra_from", 7));
        assertEquals(1, page(controller.get()));
        controller.newIntent(home().putExtra("extra_from", 13));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page(controller.get()));

        assertEquals(1, page(start(home().setAction("com.qihoo.mm.camera.notify.CAMERA_MAIN")).get()));
    }

    @Test
    public void backReturnsFromTheCameraThenClosesOnTheSecondPress() {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        HomeActivity activity = start(home().putExtra("extra_from", 2)).get();
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, page(activity));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rebootBroadcastRestartsThroughTheEnterScreen() {
        HomeActivity activity = start(home()).get();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("pola.cam.video.android.REBOOT_APP_SCREEN"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(AppEnterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mainPageTilesOpenTheirScreens() {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        HomeActivity activity = start(home()).get();
        activity.findViewById(R.id.goods_edit).performClick();
        assertEquals("com.qihoo.mm.camera.album.PhotosActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.goods_collage).performClick();
        assertEquals("com.qihoo.mm.camera.collage.pick.template.SelectTemplateActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.goods_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page(activity));
    }

    private static void allowTheCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        // The filter swipe guide repeats until touched; it is taken as seen.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_filter_switch_guide_status", true);
    }

    @Test
    public void theCameraPageShowsThePreviewOnceTheCameraIsAllowed() {
        allowTheCamera();
        HomeActivity activity = start(home()).get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.camera_preview).getVisibility());
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void theShutterSavesTheRenderedFrameAndOpensTheEditor() throws Exception {
        allowTheCamera();
        ActivityUtils.setAutoSaveEnabled(RuntimeEnvironment.getApplication(), false);
        // A mounted card with 1 GB free, else the shutter is blocked as low on storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.getCameraPath(), 262144, 262144, 262144);
        HomeActivity activity = start(home()).get();
        FaceUnityGLSurfaceView preview = activity.findViewById(R.id.camera_preview);
        // The test plays the GL thread, which does not run here: surface, camera frames (the renderer
        // draws after two), draws. GL calls do nothing here, so the frame read back is blank, at the view's size.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Intent editor = null;
        for (int i = 0; i < 1000 && editor == null; i++) {
            preview.onPreviewFrame(frame, null);
            preview.onPreviewFrame(frame, null);
            renderer.onDrawFrame(null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("image_path")).length() > 0);
    }
}
