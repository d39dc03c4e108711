package com.qihoo.mm.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.meldabex.fusdk.FaceUnityGLSurfaceView;
import com.meldabex.fusdk.callback.VideoSaveCallback;
import com.qihoo.mm.camera.album.VideoViewActivity;
import com.qihoo.mm.camera.api.cache.OutsideConfigApi;
import com.qihoo.mm.camera.api.cache.OutsideRequestCache;
import com.qihoo.mm.camera.applock.helper.AppLockGuidePrefs;
import com.qihoo.mm.camera.applock.ui.ApplockStartAppGuideDialogActivity;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.bean.ImageItem;
import com.qihoo.mm.camera.bean.ThemeGroup;
import com.qihoo.mm.camera.capture.CameraSession;
import com.qihoo.mm.camera.clone.CloneActivity;
import com.qihoo.mm.camera.download.dysticker.bean.DynStickerItem;
import com.qihoo.mm.camera.filterdata.FilterTempDataManager;
import com.qihoo.mm.camera.lockscreen.ui.ChargingSettingActivity;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.edit.EditActivity;
import com.qihoo.mm.camera.ui.settings.SettingsActivity;
import com.qihoo.mm.camera.utils.ActivityUtils;
import com.qihoo.mm.camera.widget.challengepanel.ChallengePanel;
import com.qihoo.mm.camera.widget.challengepanel.ImageListSwitcher;
import com.qihoo.mm.camera.widget.preivewpanel.PreviewPanel2;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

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
    public void aDeepLinkOpensItsScreen() {
        allowTheCamera();
        HomeActivity activity = start(home().putExtra("extra_facebook_jump_url", "pola://shop.example/clone")).get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CloneActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("extras_from", 0));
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

    @Test
    public void theMainPageShowsOneGuideEachVisitInTheirOrder() {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        // Back from the store without the coins for VIP: the VIP guide video is offered as well.
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_store_back_to_home", true);
        HomeActivity first = start(home().putExtra("extra_from", 3)).get();
        assertTrue(((DialogFragment) first.getFragmentManager().findFragmentByTag("GalleryGuideDialogFragment")).getDialog().isShowing());
        assertTrue(((DialogFragment) first.getFragmentManager().findFragmentByTag("VipGuideVideoDialog")).getDialog().isShowing());

        String[] guides = {ChargingSettingActivity.class.getName(), ApplockStartAppGuideDialogActivity.class.getName()};
        for (String guide : guides) {
            HomeActivity next = start(home().putExtra("extra_from", 3)).get();
            assertNull(next.getFragmentManager().findFragmentByTag("GalleryGuideDialogFragment"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(guide, shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The gallery and lock screen guides seen, the app lock guide declined three times. */
    private static void earlierGuidesSeen() {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "is_already_show_gallery_guide_dialog", true);
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_lock_screen_guide_shown", true);
        AppLockGuidePrefs.setNoEnableTimes(3);
    }

    @Test
    public void theHomeDialogAsksOnceMoreToTurnTheLockScreenOn() {
        earlierGuidesSeen();
        HomeActivity activity = start(home().putExtra("extra_from", 3)).get();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("HomeActivity");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ChargingSettingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(start(home().putExtra("extra_from", 3)).get().getFragmentManager().findFragmentByTag("HomeActivity"));
    }

    @Test
    public void aFetchedCampaignShowsItsDialogOnTheMainPage() throws InterruptedException {
        earlierGuidesSeen();
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_lock_screen_home_dialog_shown", true);
        OutsideConfigApi.fetchOutsideConfig();
        for (int i = 0; i < 1500 && OutsideRequestCache.getCacheKey() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        HomeActivity activity = start(home().putExtra("extra_from", 3)).get();
        DialogFragment dialog = null;
        for (int i = 0; i < 1500 && dialog == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("HomeActivitiesDialogFragment");
        }
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("act_summer", SharedPrefs.getString(activity, "activities_id_record", ""));
    }

    @Test
    public void aFilterAppliedFromTheStoreOpensTheCameraWithIt() {
        allowTheCamera();
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        Goods goods = new Goods();
        goods.breviary = FilterTempDataManager.FaceUnityFilter.TOKYO.value();
        ActivityController<HomeActivity> controller = start(home().putExtra("bool_extra_from_apply", true).putExtra("extra_apply_goods", goods));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, page(controller.get()));
        PreviewPanel2 panel = controller.get().findViewById(R.id.preview_panel);
        assertEquals(goods.breviary, panel.getPreviewConfig().getSelectedFilter().getId());
    }

    @Test
    public void aStickerAppliedFromTheStickerStoreIsWornOnTheCameraPage() throws Exception {
        allowTheCamera();
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        DynStickerItem sticker = new DynStickerItem();
        sticker.id = "dyn_cat";
        sticker.zipName = "dyn_cat.zip";
        // a downloaded sticker: its folder holds the one bundle it wears
        File dir = new File(sticker.getZipPath());
        dir.mkdirs();
        new File(dir, "dyn_cat.bundle").createNewFile();
        ActivityController<HomeActivity> controller = start(home().putExtra("bool_extra_from_apply", true).putExtra("extra_apply_sticker", sticker));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, page(controller.get()));
        Fragment camera = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeCameraFragment2).findFirst().get();
        assertEquals("dyn_cat", ((DynStickerItem) ReflectionHelpers.getField(camera, "currentSticker")).id);
        assertTrue(ReflectionHelpers.<Boolean>getField(camera, "faceDetectionActive"));
    }

    @Test
    public void aFilterAppliedAfterTheHomeScreenWasRecreatedReachesTheCameraPage() {
        allowTheCamera();
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        ActivityController<HomeActivity> controller = start(home());
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Goods goods = new Goods();
        goods.breviary = FilterTempDataManager.FaceUnityFilter.TOKYO.value();
        controller.newIntent(home().putExtra("bool_extra_from_apply", true).putExtra("extra_apply_goods", goods));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        PreviewPanel2 panel = controller.get().findViewById(R.id.preview_panel);
        assertEquals(goods.breviary, panel.getPreviewConfig().getSelectedFilter().getId());
    }

    @Test
    public void aStickerWhoseConfigNamesNoBundleIsTakenOff() throws Exception {
        allowTheCamera();
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        DynStickerItem sticker = new DynStickerItem();
        sticker.id = "dyn_none";
        sticker.zipName = "dyn_none.zip";
        File dir = new File(sticker.getZipPath());
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "dsticker_config.json").toPath(), "{\"sticker\": []}".getBytes());
        ActivityController<HomeActivity> controller = start(home().putExtra("bool_extra_from_apply", true).putExtra("extra_apply_sticker", sticker));
        controller.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Fragment camera = controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeCameraFragment2).findFirst().get();
        assertNull(ReflectionHelpers.getField(camera, "currentSticker"));
        assertFalse(ReflectionHelpers.<Boolean>getField(camera, "faceDetectionActive"));
    }

    /** A challenge's photos given anew start over: the first turn brings the new list's second page. */
    @Test
    public void newChallengePhotosTurnToTheirOwnSecondPage() throws InterruptedException {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        HomeActivity activity = start(home()).get();
        TextView theme = activity.findViewById(R.id.challenge_tips);
        for (int i = 0; i < 1500 && !"Sunset".equals(theme.getText().toString()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ChallengePanel panel = activity.findViewById(R.id.challenge_panel);
        ViewSwitcher photos = panel.findViewById(R.id.img_list_switcher);
        View turnedTo = null;
        for (String name : new String[] {"a", "b"}) {
            ThemeGroup group = new ThemeGroup();
            group.images = new java.util.ArrayList<>();
            for (int i = 1; i <= 12; i++) {
                ImageItem photo = new ImageItem();
                photo.imgName = name + i;
                photo.bigUrl = "https://api.example/img/" + name + i + ".png";
                group.images.add(photo);
            }
            panel.setData(group);
            turnedTo = photos.getNextView();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        }
        turnedTo.findViewById(R.id.item_1).performClick();
        assertEquals("b" + (ImageListSwitcher.itemsPerPage + 1), shadowOf(activity).getNextStartedActivity().getStringExtra("extra_img_name"));
    }

    /**
     * A panel too narrow for four photos pages them three at a time, though they came before its first layout:
     * the second turn brings the seventh photo. A later panel shows three slots too.
     */
    @Test
    public void aNarrowChallengePanelShowsEveryPhotoThreeToAPage() {
        // As at a fresh start
        ImageListSwitcher.itemsPerPage = 4;
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        final java.util.List<String> tapped = new java.util.ArrayList<>();
        ChallengePanel panel = new ChallengePanel(activity);
        panel.setChallengePanelController(new com.qihoo.mm.camera.widget.challengepanel.ChallengePanelController() {
            public void onAllPhotoClick() {
            }

            public void onPhotoClick(ImageItem item) {
                tapped.add(item.imgName);
            }

            public void onChallengeClick() {
            }
        });
        ThemeGroup group = new ThemeGroup();
        group.images = new java.util.ArrayList<>();
        for (int i = 1; i <= 7; i++) {
            ImageItem photo = new ImageItem();
            photo.imgName = "p" + i;
            group.images.add(photo);
        }
        panel.setData(group);
        // 290 dp: too narrow for four photos with their spacing
        activity.setContentView(panel, new android.view.ViewGroup.LayoutParams(290, -2));
        ViewSwitcher photos = panel.findViewById(R.id.img_list_switcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        View turnedTo = photos.getNextView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300));
        turnedTo.findViewById(R.id.item_1).performClick();
        assertEquals("[p7]", tapped.toString());

        ChallengePanel later = new ChallengePanel(activity);
        later.setData(group);
        activity.setContentView(later, new android.view.ViewGroup.LayoutParams(290, -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, later.findViewById(R.id.item_4).getVisibility());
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

    /** The camera page, allowed, with a mounted card with 1 GB free (else the shutter is blocked as low on storage). */
    private HomeActivity cameraPage() {
        allowTheCamera();
        ActivityUtils.setAutoSaveEnabled(RuntimeEnvironment.getApplication(), false);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.getCameraPath(), 262144, 262144, 262144);
        return start(home()).get();
    }

    /**
     * The test plays the GL thread, which does not run here: surface, camera frames (the renderer
     * draws after two), draws, until the page starts a screen. GL calls do nothing here, so the frame
     * read back is blank, at the view's size.
     */
    private static Intent filmUntilAScreenStarts(HomeActivity activity, Runnable action, Duration framePause) throws InterruptedException {
        FaceUnityGLSurfaceView preview = activity.findViewById(R.id.camera_preview);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        action.run();
        Intent next = null;
        for (int i = 0; i < 1000 && next == null; i++) {
            preview.onPreviewFrame(frame, null);
            preview.onPreviewFrame(frame, null);
            renderer.onDrawFrame(null);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(framePause);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void theShutterSavesTheRenderedFrameAndOpensTheEditor() throws Exception {
        final HomeActivity activity = cameraPage();
        Intent editor = filmUntilAScreenStarts(activity, new Runnable() {
            @Override
            public void run() {
                activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            }
        }, Duration.ZERO);
        assertEquals(EditActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(new File(editor.getStringExtra("image_path")).length() > 0);
    }

    @Test
    public void theFlashButtonTurnsTheTorchOnThenOff() {
        HomeActivity activity = cameraPage();
        Object session = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof HomeCameraFragment2) {
                session = ReflectionHelpers.getField(page, "faceUnityController");
            }
        }
        Camera camera = ((CameraSession) ReflectionHelpers.getField(session, "holder")).getCamera();
        // A back camera with a torch.
        shadowOf(camera.getParameters()).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_TORCH, Camera.Parameters.FLASH_MODE_OFF);
        activity.findViewById(R.id.preview_more).performClick();
        activity.findViewById(R.id.more_flash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.findViewById(R.id.more_flash).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void theMorePanelsSettingsButtonOpensTheSettingsScreen() {
        HomeActivity activity = cameraPage();
        tap(activity.findViewById(R.id.preview_more));
        tap(activity.findViewById(R.id.more_setting));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tap where the view stands on screen; the panels take 150 ms to open. */
    private static void tap(View view) {
        TapOnScreen.tap(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void beautyAndFilterChosenOnTheCameraPageReachTheFaceEngine() throws Exception {
        HomeActivity activity = cameraPage();
        tap(activity.findViewById(R.id.preview_beauty));
        tap(activity.findViewById(R.id.brighten));
        tap(activity.findViewById(R.id.six));
        tap(activity.getWindow().getDecorView().findViewById(R.id.camera_preview));
        tap(activity.findViewById(R.id.preview_filter));
        tap(((android.view.ViewGroup) activity.findViewById(R.id.filter_element_list)).getChildAt(3));
        PreviewPanel2 panel = activity.findViewById(R.id.preview_panel);
        String filter = FilterTempDataManager.findFilter(panel.getPreviewConfig().getSelectedFilter().getId()).value();

        // The GL thread, played as above: the new surface makes the beauty item from its bundle, each draw sets its parameters.
        FaceUnityGLSurfaceView preview = activity.findViewById(R.id.camera_preview);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        java.util.Map<Integer, java.util.Map<String, Object>> items = ReflectionHelpers.getStaticField(com.faceunity.wrapper.faceunity.class, "items");
        java.util.Map<String, Object> beauty = null;
        for (int i = 0; i < 250 && (beauty == null || !filter.equals(beauty.get("filter_name"))); i++) {
            Thread.sleep(20);
            preview.onPreviewFrame(new byte[16], null);
            renderer.onDrawFrame(null);
            beauty = items.get(ReflectionHelpers.<Integer>getStaticField(FaceUnityGLSurfaceView.class, "mFaceBeautyItem"));
        }
        assertNotNull("no beauty item made from fu_beauty.mp3", beauty);
        assertEquals(filter, beauty.get("filter_name"));
        assertEquals(1.0, beauty.get("color_level"));
    }

    /** Left while the GL thread waits for the switched camera's first frames: the wait ends, or the page's pause hangs. */
    @Test
    public void leavingThePageWhileTheCameraSwitchesEndsTheDrawsWait() throws Exception {
        HomeActivity activity = cameraPage();
        FaceUnityGLSurfaceView preview = activity.findViewById(R.id.camera_preview);
        final GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        preview.onPreviewFrame(new byte[16], null);
        preview.onPreviewFrame(new byte[16], null);
        renderer.onDrawFrame(null);
        preview.cameraSwitched();
        Thread glThread = new Thread(new Runnable() {
            @Override
            public void run() {
                renderer.onDrawFrame(null);
            }
        });
        glThread.setDaemon(true);
        glThread.start();
        for (int i = 0; i < 250 && glThread.getState() != Thread.State.WAITING; i++) {
            Thread.sleep(20);
        }
        started.get(0).pause();
        glThread.join(3000);
        assertFalse(glThread.isAlive());
    }

    /** The second tile is the promoted goods, not a filter: applied as one, the page threw. */
    @Test
    public void theFilterStripsProTileOpensItsGoodsAndIsNoFilter() {
        HomeActivity activity = cameraPage();
        tap(activity.findViewById(R.id.preview_filter));
        tap(((android.view.ViewGroup) activity.findViewById(R.id.filter_element_list)).getChildAt(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // the store detail of the promoted goods, or the filter store while none is picked
        assertTrue(next.getComponent().getClassName().matches(".*\\.(StoreDetailActivity|FilterActivity)"));
    }

    /**
     * No GL frames reach an encoder's input surface here; the end of its input is passed on as an
     * empty last buffer, as a device's codec does.
     */
    @Implements(MediaCodec.class)
    public static class SurfaceInputEnd extends ShadowMediaCodec {
        @RealObject
        private MediaCodec codec;

        @Implementation
        protected void signalEndOfInputStream() {
            codec.queueInputBuffer(codec.dequeueInputBuffer(-1), 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
    }

    @Test
    @Config(shadows = SurfaceInputEnd.class)
    public void holdingTheShutterInVideoModeRecordsAndOpensThePlayer() throws Exception {
        HomeActivity activity = cameraPage();
        // Animation frames only as the test's clock moves, so the 10 s record sweep takes its time.
        ShadowChoreographer.setPaused(true);
        // The microphone gives its 44.1 kHz 16-bit samples as they come, not at once.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 88);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        activity.findViewById(R.id.video_switch).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final View shutter = activity.findViewById(R.id.preview_take_picture);
        // Held down: the record sweep runs its 10 s and ends the video.
        Intent player = filmUntilAScreenStarts(activity, new Runnable() {
            @Override
            public void run() {
                shutter.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, shutter.getWidth() / 2f, shutter.getWidth() / 2f, 0));
            }
        }, Duration.ofMillis(100));
        assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(new File(player.getStringExtra("video_path")).length() > 0);
    }

    /** The video encoder refuses to be set up, as a device's does for a size it cannot encode. */
    @Implements(MediaCodec.class)
    public static class VideoSetupRefused extends SurfaceInputEnd {
        @Implementation
        protected Surface createInputSurface() {
            throw new IllegalStateException("unsupported size");
        }
    }

    @Test
    @Config(shadows = VideoSetupRefused.class)
    public void aVideoWhoseEncoderCannotStartIsReportedFailed() throws Exception {
        HomeActivity activity = cameraPage();
        FaceUnityGLSurfaceView preview = activity.findViewById(R.id.camera_preview);
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(preview, "mRenderer");
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 72, 128);
        final Boolean[] saved = {null};
        preview.startRecord(CameraStorage.getInternalVideoPath(0), new VideoSaveCallback() {
            @Override
            public void onStartRecord() {
            }

            @Override
            public void onFinishRecord(boolean success) {
                saved[0] = success;
            }
        });
        byte[] frame = new byte[640 * 480 * 3 / 2];
        preview.onPreviewFrame(frame, null);
        preview.onPreviewFrame(frame, null);
        renderer.onDrawFrame(null);
        preview.stopRecord();
        renderer.onDrawFrame(null);
        for (int i = 0; i < 200 && saved[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(Boolean.FALSE, saved[0]);
    }

    @Test
    public void aNewUserIsOfferedCloneProsTrialWeek() throws InterruptedException {
        SharedPrefs.putBoolean(RuntimeEnvironment.getApplication(), "key_app_first_launch", false);
        HomeActivity activity = start(home()).get();
        for (int i = 0; i < 1500 && SharedPrefs.getLong(activity, "key_server_time", -1L) <= 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.text_free_to_loyal).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.text_free_to_use).getVisibility());
        activity.findViewById(R.id.navigation_clone_pro).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("homeCloneGuideDialogFragment"));
    }
}
