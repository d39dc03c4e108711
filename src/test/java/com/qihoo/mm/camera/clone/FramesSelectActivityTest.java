package com.qihoo.mm.camera.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.ui.saveimg.SaveActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FramesSelectActivityTest {

    @Test
    public void threeChosenFramesAreClonedIntoTheResult() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Frames as the clone camera left them.
        File temp = new File(Environment.getExternalStorageDirectory(), "pola/temp");
        temp.mkdirs();
        Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int i = 0; i < 3; i++) {
            FileOutputStream out = new FileOutputStream(new File(temp, "frame" + i + ".jpg"));
            frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesSelectActivity.class)
                .putExtra("extra_preview_width", 40).putExtra("extra_preview_height", 30);
        FramesSelectActivity frames = Robolectric.buildActivity(FramesSelectActivity.class, intent).setup().visible().get();
        // The first-visit guide covers the screen; its OK shows on its last page.
        ViewPager guide = (ViewPager) frames.findViewById(R.id.vp_clone_guides_layout);
        guide.setCurrentItem(guide.getAdapter().getCount() - 1);
        TapOnScreen.tap(frames.findViewById(R.id.clone_i_know));
        RecyclerView grid = (RecyclerView) frames.findViewById(R.id.frames_recycler);
        View ok = frames.findViewById(R.id.title_ok);
        for (int i = 0; i < 3; i++) {
            // Three frames are the least the engine takes; until then there is no OK to tap.
            assertEquals(View.GONE, ok.getVisibility());
            TapOnScreen.tap(grid.findViewHolderForAdapterPosition(i).itemView);
        }
        assertEquals(View.VISIBLE, ok.getVisibility());

        TapOnScreen.tap(ok);
        for (int i = 0; i < 2000 && !frames.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(frames.isFinishing());
        Intent result = shadowOf(frames).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), result.getComponent().getClassName());
        // The picture to save shows the frames, not black.
        assertTrue(Color.red(SaveActivity.cloneData.getBitmap().getPixel(15, 20)) > 200);
        // The frames are used up.
        assertEquals(0, temp.listFiles().length);

        // With no frames left, back leaves at once and the picker's unused engine ends.
        FramesSelectActivity empty = Robolectric.buildActivity(FramesSelectActivity.class, intent).setup().get();
        Thread worker = ReflectionHelpers.getField(ReflectionHelpers.getField(empty, "dmdCloneEngine"), "workerThread");
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
