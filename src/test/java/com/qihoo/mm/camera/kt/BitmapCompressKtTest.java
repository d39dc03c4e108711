package com.qihoo.mm.camera.kt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executor;

import rx.functions.Action2;

@RunWith(RobolectricTestRunner.class)
public class BitmapCompressKtTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Executor direct = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    private int progress = -1;
    private Throwable error;
    private final Action2<Integer, Throwable> result = new Action2<Integer, Throwable>() {
        @Override
        public void call(Integer p, Throwable t) {
            progress = p;
            error = t;
        }
    };

    @Test
    public void savesTheScaledJpegAndReportsDone() throws Exception {
        File from = folder.newFile("from.jpg");
        try (FileOutputStream out = new FileOutputStream(from)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File to = new File(folder.getRoot(), "to.jpg");

        BitmapCompressKtKt.compressBitmap(from.getPath(), to.getPath(), result, 4096, 0.5f, direct);

        assertEquals(100, progress);
        assertNull(error);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(to.getPath(), bounds);
        assertEquals(100, bounds.outWidth);
        assertEquals(50, bounds.outHeight);
    }

    @Test
    public void aTargetThatCannotBeWrittenReportsTheFailure() throws Exception {
        File from = folder.newFile("from.jpg");
        try (FileOutputStream out = new FileOutputStream(from)) {
            Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        File to = new File(folder.getRoot(), "no-such-dir/to.jpg");

        BitmapCompressKtKt.compressBitmap(from.getPath(), to.getPath(), result, 4096, 0.5f, direct);

        assertEquals(0, progress);
        assertNotNull(error);
    }
}
