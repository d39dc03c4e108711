package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SwapFaceEntryActivityTest {

    @Test
    public void listsTheBundledFacesAndOpensTheCameraWithOne() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        SwapFaceEntryActivity entry = Robolectric.buildActivity(SwapFaceEntryActivity.class).setup().visible().get();
        RecyclerView grid = (RecyclerView) entry.findViewById(R.id.face_swap_entry_RecyclerView);
        for (int i = 0; i < 2000 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four bundled faces, padded with empty cells to full rows of three.
        assertEquals(6, grid.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idle();
        // The grid gets the room below the back button; a face is tapped where it shows.
        TapOnScreen.tap(grid.findViewHolderForAdapterPosition(0).itemView);
        Intent camera = shadowOf(entry).getNextStartedActivity();
        assertEquals(SwapFaceActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("faces_0", camera.getStringExtra("extras_face_swap_entity_id"));
    }
}
