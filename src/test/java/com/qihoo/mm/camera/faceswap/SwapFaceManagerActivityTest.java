package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.download.faceswap.bean.FaceSwapItem;
import com.qihoo.mm.camera.download.faceswap.db.FaceSwapItemDao;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwapFaceManagerActivityTest {

    @Test
    public void withNoDownloadedFacesTheListIsEmptyAndBackLeaves() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startSwapFaceManager(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SwapFaceManagerActivity manager = Robolectric.buildActivity(SwapFaceManagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isFinishing());
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.swapface_list);
        assertEquals(0, list.getAdapter() == null ? 0 : list.getAdapter().getItemCount());
        manager.findViewById(R.id.swapface_back).performClick();
        assertTrue(manager.isFinishing());
    }

    @Test
    public void deletingTheSelectedFacesAsksTheDownloaderToDropThem() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        FaceSwapItem face = new FaceSwapItem();
        face.id = "fs_7";
        face.setId = "fs_set";
        FaceSwapItemDao.saveItems(Collections.singletonList(face));
        FaceSwapItemDao.updateStatus("fs_7", 4);
        SwapFaceManagerActivity manager = Robolectric.buildActivity(SwapFaceManagerActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.swapface_list);
        assertEquals(1, list.getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        // Select all and delete are tapped where they show in the top bar.
        TapOnScreen.tap(manager.findViewById(R.id.swapface_select_all));
        TapOnScreen.tap(manager.findViewById(R.id.swapface_delect));
        TapOnScreen.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_yes));
        // The dialog's button takes the tap after its ripple.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("fs_7", cancel.getStringExtra("download_id"));
        assertEquals(1, cancel.getIntExtra("download_action", 0));
    }
}
