package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwapFaceEntryActivityTest {

    @Test
    public void listsTheBundledFacesAndOpensTheCameraWithOne() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        SwapFaceEntryActivity entry = Robolectric.buildActivity(SwapFaceEntryActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) entry.findViewById(R.id.face_swap_entry_RecyclerView);
        for (int i = 0; i < 2000 && grid.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Four bundled faces, padded with empty cells to full rows of three.
        assertEquals(6, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent camera = shadowOf(entry).getNextStartedActivity();
        assertEquals(SwapFaceActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("faces_0", camera.getStringExtra("extras_face_swap_entity_id"));
    }
}
