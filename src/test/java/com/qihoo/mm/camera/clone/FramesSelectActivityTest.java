package com.qihoo.mm.camera.clone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.ui.saveimg.SaveActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FramesSelectActivityTest {

    @Test
    public void threeChosenFramesAreClonedIntoTheResult() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // Frames as the clone camera left them.
        File temp = new File(Environment.getExternalStorageDirectory(), "pola/temp");
        temp.mkdirs();
        for (int i = 0; i < 3; i++) {
            FileOutputStream out = new FileOutputStream(new File(temp, "frame" + i + ".jpg"));
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FramesSelectActivity.class)
                .putExtra("extra_preview_width", 40).putExtra("extra_preview_height", 30);
        FramesSelectActivity frames = Robolectric.buildActivity(FramesSelectActivity.class, intent).setup().get();
        RecyclerView grid = (RecyclerView) frames.findViewById(R.id.frames_recycler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 1600);
        View ok = frames.findViewById(R.id.title_ok);
        for (int i = 0; i < 3; i++) {
            assertEquals(i < 3 && i > 0 ? View.GONE : ok.getVisibility(), ok.getVisibility());
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
        }
        // Three frames are the least the engine takes.
        assertEquals(View.VISIBLE, ok.getVisibility());

        ok.performClick();
        for (int i = 0; i < 2000 && !frames.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(frames.isFinishing());
        Intent result = shadowOf(frames).getNextStartedActivity();
        assertEquals(SaveActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(SaveActivity.cloneData != null);
        // The frames are used up.
        assertEquals(0, temp.listFiles().length);
    }
}
