package com.qihoo.mm.camera.ui.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.TapOnScreen;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo.mm.camera.ui.crop.BitmapHolder;
import com.qihoo.mm.camera.ui.crop.CropActivity;
import com.qihoo.mm.camera.ui.edit.event.SaveImageEvent;
import com.qihoo.mm.camera.ui.edit.event.SaveImageResult;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.store.GoodsType;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    private EditActivity editor;

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.cameraPath, 100000, 100000, 100000);
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "edit.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
        intent.putExtra("image_path", photo.getPath());
        intent.putExtra("from_type", EditActivity.FromType.Other);
        editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveOpensTheResultScreenWithTheWatermarkedPictureAndClosesTheEditorWhenDone() {
        editor.findViewById(R.id.save_delete).performClick();
        Intent result = shadowOf(editor).getNextStartedActivity();
        assertEquals(SaveImageResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(SaveImageType.Edit_SaveBtn, result.getSerializableExtra("save_type"));
        Bitmap saved = SaveImageResultActivity.sourceBitmap;
        assertFalse(saved.sameAs(Bitmap.createBitmap(saved.getWidth(), saved.getHeight(), saved.getConfig())));

        SaveImageResult done = new SaveImageResult();
        done.type = SaveImageType.Edit_SaveBtn;
        done.status = SaveImageEvent.onCompleted;
        done.path = "/sdcard/DCIM/Camera/POLA/saved.jpg";
        EventBus.getDefault().post(done);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theFilterStripWithItsNamesStandsAboveThePanelsButtons() {
        TapOnScreen.tap(editor.findViewById(R.id.edit_filter_img));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View strip = editor.findViewById(R.id.filter_element_list);
        int[] stripAt = new int[2], buttonsAt = new int[2];
        strip.getLocationInWindow(stripAt);
        editor.findViewById(R.id.filter_close).getLocationInWindow(buttonsAt);
        assertTrue(strip.getHeight() > 0 && stripAt[1] + strip.getHeight() <= buttonsAt[1]);
    }

    @Test
    public void backRightAfterOpeningTheAdjustPanelKeepsItClosed() {
        editor.findViewById(R.id.edit_edit_img).performClick();
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(editor.findViewById(R.id.color_light_layout).isShown());
    }

    @Test
    public void cropHandsThePictureToTheCropScreen() {
        editor.findViewById(R.id.edit_crop_img).performClick();
        Intent crop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertNotNull(BitmapHolder.getBitmap());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aFilterToApplyWithoutStorageAccessLeavesTheEditorOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(editor.getIntent()).putExtra("bool_extra_from_apply", true)
                .putExtra("extra_apply_goods", new Goods()).putExtra("extra_apply_goods_type", GoodsType.FILTER);
        EditActivity apply = Robolectric.buildActivity(EditActivity.class, intent).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(apply.isFinishing());
    }
}
