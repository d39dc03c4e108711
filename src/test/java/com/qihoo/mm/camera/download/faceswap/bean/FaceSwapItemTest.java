package com.qihoo.mm.camera.download.faceswap.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FaceSwapItemTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void write(File f, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void faceInfoNeedsBothTheJsonAndThePicture() throws Exception {
        File dir = folder.newFolder("face_1");
        write(new File(dir, "face.json"), "{\"landmarks\":[10,20,30,40],\"face_bounds\":[1,2,3,4]}");
        // Without face.jpg the face cannot be swapped.
        assertNull(FaceSwapItem.parseFaceInfo(dir.getPath()));

        write(new File(dir, "face.jpg"), "jpg");
        FaceSwapFaceInfo info = FaceSwapItem.parseFaceInfo(dir.getPath());
        assertNotNull(info);
        assertArrayEquals(new int[]{10, 20, 30, 40}, info.landmarks);
        assertArrayEquals(new int[]{1, 2, 3, 4}, info.faceBounds);

        write(new File(dir, "face.json"), "{\"landmarks\":[10,20]}");
        assertNull(FaceSwapItem.parseFaceInfo(dir.getPath()));
    }
}
