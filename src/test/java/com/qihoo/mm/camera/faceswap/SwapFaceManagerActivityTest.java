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
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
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
}
