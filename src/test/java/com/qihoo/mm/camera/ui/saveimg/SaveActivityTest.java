package com.qihoo.mm.camera.ui.saveimg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.clone.CaptureView;
import com.qihoo.mm.camera.clone.CloneFrameRenderer;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo.mm.camera.share.ShareHelper;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo360.mobilesafe.share.SharedPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SaveActivityTest {

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        server.ApiServer.start();
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // The clone engine hands over a 4x6 frame (setFrame swaps width and height).
        Constructor<CloneFrameRenderer> c = CloneFrameRenderer.class.getDeclaredConstructor(CloneFrameRenderer.FrameListener.class);
        c.setAccessible(true);
        CloneFrameRenderer renderer = c.newInstance((CloneFrameRenderer.FrameListener) null);
        renderer.setFrame(6, 4, new int[24]);
        SaveActivity.cloneData = renderer;
    }

    @After
    public void tearDown() {
        SaveActivity.cloneData = null;
        SaveImageResultActivity.sourceBitmap = null;
    }

    private static SaveActivity start(CaptureView.Mode mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SaveActivity.class)
                .putExtra("keyImageCount", 3).putExtra("keyFrom", mode);
        return Robolectric.buildActivity(SaveActivity.class, intent).setup().get();
    }

    private static void roomOnCard(int blocks) {
        ShadowStatFs.registerStats(CameraStorage.getCameraPath(), blocks, blocks, blocks);
    }

    @Test
    public void withoutACloneFrameTheScreenClosesAtOnce() {
        SaveActivity.cloneData = null;
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveHandsTheCloneToTheResultScreen() {
        roomOnCard(262144);
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        activity.findViewById(R.id.edit_save_img).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveImageResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(SaveImageType.Clone, next.getSerializableExtra("save_type"));
        assertNotNull(SaveImageResultActivity.sourceBitmap);
    }

    @Test
    public void aVideoCloneIsSavedAsClonePro() {
        roomOnCard(262144);
        SaveActivity activity = start(CaptureView.Mode.VIDEO);
        activity.findViewById(R.id.edit_save_img).performClick();
        assertEquals(SaveImageType.ClonePro, shadowOf(activity).getNextStartedActivity().getSerializableExtra("save_type"));
    }

    @Test
    public void shareWritesTheCloneToATempFileAndSendsIt() throws Exception {
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        activity.findViewById(R.id.share_img).performClick();
        // The picture is written on an io thread, then sent from the main thread.
        Intent sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        File shared = new File(((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.getPath().startsWith(CameraStorage.getTempDir()));
        assertTrue(shared.length() > 0);
    }

    @Test
    public void withAShareAppInstalledSharingOffersItInThePopup() throws Exception {
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(instagram);
        ReflectionHelpers.<List<?>>getStaticField(ShareHelper.class, "cachedShareTypes").clear();
        for (int i = 0; i < 100 && ShareHelper.getAvailableShareTypes().size() < 2; i++) {
            Thread.sleep(20);
        }
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        activity.findViewById(R.id.share_img).performClick();
        PopupWindow popup = ReflectionHelpers.getField(activity, "sharePopup");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.edit_share_in).performClick();
        Intent sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            sent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("com.instagram.android", sent.getPackage());
    }

    /** The engine takes the press as the finger goes down, and shows its answer at full strength. */
    @Test
    public void touchingTheCloneReachesTheEngineAsTheFingerGoesDown() throws Exception {
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        ImageView clone = ReflectionHelpers.<AutoFitImageView>getField(activity, "imageLayout").getImageView();
        // A camera frame first: the engine shows it translucent.
        SaveActivity.cloneData.onPreviewFrame(new byte[36], null);
        for (int i = 0; i < 200 && clone.getAlpha() != 0.5f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0.5f, clone.getAlpha(), 0f);
        activity.findViewById(R.id.img_layout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 3, 0));
        for (int i = 0; i < 200 && clone.getAlpha() != 1f; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1f, clone.getAlpha(), 0f);
    }

    /** A camera clone's engine goes on for the clone camera; a video clone's ends with this screen. */
    @Test
    public void leavingAVideoCloneEndsItsEngine() throws Exception {
        Thread cameraWorker = ReflectionHelpers.getField(ReflectionHelpers.getField(SaveActivity.cloneData, "engine"), "workerThread");
        start(CaptureView.Mode.CAPTURE).finish();
        setUp();
        Thread videoWorker = ReflectionHelpers.getField(ReflectionHelpers.getField(SaveActivity.cloneData, "engine"), "workerThread");
        start(CaptureView.Mode.VIDEO).finish();
        videoWorker.join(2000);
        assertFalse(videoWorker.isAlive());
        assertTrue(cameraWorker.isAlive());
    }

    @Test
    public void aFullCardBlocksTheSave() {
        roomOnCard(1);
        SaveActivity activity = start(CaptureView.Mode.CAPTURE);
        activity.findViewById(R.id.edit_save_img).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(SaveImageResultActivity.sourceBitmap);
    }

    @Test
    public void theGuideShowsOnTheFirstVisitAndBackHidesItBeforeAsking() {
        SaveActivity first = start(CaptureView.Mode.CAPTURE);
        View guide = first.findViewById(R.id.clone_make_i_know);
        assertNotNull(guide);
        assertTrue(guide.isShown());
        first.onBackPressed();
        assertFalse(guide.isShown());
        assertNull(ShadowDialog.getLatestDialog());
        first.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(first.isFinishing());

        assertTrue(SharedPrefs.getBoolean(RuntimeEnvironment.getApplication(), "key_clone_complete_guide_status", false));
        assertNull(start(CaptureView.Mode.CAPTURE).findViewById(R.id.clone_make_i_know));
    }
}
