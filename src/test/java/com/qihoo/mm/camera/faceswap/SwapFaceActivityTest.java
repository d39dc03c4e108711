package com.qihoo.mm.camera.faceswap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoFromType;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwapFaceActivityTest {

    @Test
    public void theGalleryPicksAPhotoForTheChosenFaceAfterExplainingOnce() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwapFaceActivity.class)
                .putExtra("extras_face_swap_entity_id", "faces_1")
                .putExtra("extras_face_swap_entity_path", "/faces/faces_1");
        SwapFaceActivity camera = Robolectric.buildActivity(SwapFaceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        camera.findViewById(R.id.oldify_gallery).performClick();
        assertNull(shadowOf(camera).getNextStartedActivity());
        camera.findViewById(R.id.i_know).performClick();
        assertEquals(PhotosActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());

        camera.findViewById(R.id.oldify_gallery).performClick();
        Intent album = shadowOf(camera).getNextStartedActivity();
        assertEquals(PhotoFromType.FROM_FACE_SWAP, album.getSerializableExtra("keyFromWhichPage"));
        assertEquals("faces_1", album.getStringExtra("extras_face_swap_entity_id"));
        assertEquals("/faces/faces_1", album.getStringExtra("extras_face_swap_entity_path"));
    }
}
