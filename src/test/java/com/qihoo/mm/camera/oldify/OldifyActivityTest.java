package com.qihoo.mm.camera.oldify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.album.PhotosActivity;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldifyActivityTest {

    @Test
    public void theFirstGalleryTapExplainsThenEveryTapOpensTheAlbum() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OldifyActivity.class).putExtra("extras_from", 1);
        OldifyActivity oldify = Robolectric.buildActivity(OldifyActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        oldify.findViewById(R.id.oldify_gallery).performClick();
        // The tips come first; their button opens the album.
        assertNull(shadowOf(oldify).getNextStartedActivity());
        oldify.findViewById(R.id.i_know).performClick();
        assertEquals(PhotosActivity.class.getName(), shadowOf(oldify).getNextStartedActivity().getComponent().getClassName());

        oldify.findViewById(R.id.oldify_gallery).performClick();
        Intent album = shadowOf(oldify).getNextStartedActivity();
        assertEquals(PhotosActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(com.qihoo.mm.camera.album.PhotoFromType.FROM_OLDIFY, album.getSerializableExtra("keyFromWhichPage"));
        // Home shows over the preview, where it is tapped.
        TapOnScreen.tap(oldify.findViewById(R.id.oldify_home));
        assertTrue(oldify.isFinishing());
    }
}
