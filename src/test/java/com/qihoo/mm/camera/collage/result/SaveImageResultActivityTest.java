package com.qihoo.mm.camera.collage.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.edit.event.SaveImageEvent;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.slots.SlotsPrefs;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveImageResultActivityTest {

    /** Stands where the editor listens for the save result. */
    public static class Editor {
        final List<SaveImageEvent> statuses = new ArrayList<>();
        SaveImageResult last;

        public void onEventMainThread(SaveImageResult result) {
            statuses.add(result.status);
            last = result;
        }
    }

    private final Editor editor = new Editor();

    @Before
    public void setUp() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EventBus.getDefault().register(editor);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(editor);
    }

    @Test
    public void savesTheEditedPictureAndTellsTheEditor() throws Exception {
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        IntentLauncher.startSaveImageResult(edit, false, picture, false, null, SaveImageType.Edit_SaveBtn);
        Intent intent = shadowOf(edit).getNextStartedActivity();
        SaveImageResultActivity screen = Robolectric.buildActivity(SaveImageResultActivity.class, intent).setup().get();
        // "Saved" shows only once the picture is written.
        TextView savedText = (TextView) screen.findViewById(R.id.collage_result_saved_text);
        assertNotEquals(screen.getString(R.string.saved), savedText.getText().toString());

        for (int i = 0; i < 1000 && !editor.statuses.contains(SaveImageEvent.onCompleted); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(SaveImageEvent.onStart, editor.statuses.get(0));
        assertTrue(editor.statuses.contains(SaveImageEvent.onCompleted));
        assertEquals(SaveImageType.Edit_SaveBtn, editor.last.type);
        // Written as a JPEG into the camera folder under a time-stamped name.
        File saved = new File(editor.last.path);
        assertEquals(CameraStorage.getCameraPath(), saved.getParent());
        assertTrue(saved.length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(screen.getString(R.string.saved), savedText.getText().toString());
    }

    @Test
    public void theShownShareButtonSendsTheSavedPicture() throws Exception {
        SaveImageResultActivity screen = open();
        for (int i = 0; i < 1000 && !editor.statuses.contains(SaveImageEvent.onCompleted); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        boolean more = screen.findViewById(R.id.edit_share_more_layout).getVisibility() == View.VISIBLE;
        TapOnScreen.tap(screen.findViewById(more ? R.id.edit_share_more : R.id.edit_share_more2));
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(editor.last.path, ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void theVipTipTellsTheSavesLeft() {
        SlotsPrefs.setSaveCount(5);
        TextView tip = (TextView) open().findViewById(R.id.save_vip_tips);
        assertEquals("You have 15 saves left. Go VIP for more", tip.getText().toString());
    }

    private SaveImageResultActivity open() {
        Activity edit = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        IntentLauncher.startSaveImageResult(edit, false, picture, false, null, SaveImageType.Edit_SaveBtn);
        return Robolectric.buildActivity(SaveImageResultActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
    }

    @Test
    public void withoutAPictureTheScreenCloses() {
        SaveImageResultActivity.sourceBitmap = null;
        SaveImageResultActivity screen = Robolectric.buildActivity(SaveImageResultActivity.class).create().get();
        assertTrue(screen.isFinishing());
        assertTrue(editor.statuses.isEmpty());
    }
}
