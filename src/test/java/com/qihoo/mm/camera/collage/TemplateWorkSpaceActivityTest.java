package com.qihoo.mm.camera.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;

import com.qihoo.mm.camera.R;
import com.qihoo.mm.camera.album.PhotoBean;
import com.qihoo.mm.camera.bean.Goods;
import com.qihoo.mm.camera.collage.result.SaveImageResultActivity;
import com.qihoo.mm.camera.collage.pick.photo.SelectPhotosActivity;
import com.qihoo.mm.camera.collage.template.bean.Album;
import com.qihoo.mm.camera.collage.template.bean.Template;
import com.qihoo.mm.camera.collage.template.provider.TemplateReposity;
import com.qihoo.mm.camera.collage.template.ui.view.CollageLayout;
import com.qihoo.mm.camera.collage.template.ui.view.CollagePhotoView;
import com.qihoo.mm.camera.collage.template.ui.view.TemplateWorkSpace;
import com.qihoo.mm.camera.loader.AlbumLoader;
import com.qihoo.mm.camera.storage.CameraStorage;
import com.qihoo.mm.camera.ui.edit.event.SaveImageType;
import com.qihoo.mm.camera.ui.IntentLauncher;
import com.qihoo360.mobilesafe.util.AppContextHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TemplateWorkSpaceActivityTest {

    private Template template;

    private static void write(File f, String text) throws Exception {
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes("UTF-8"));
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        // A collage pack as it is unpacked: two photo slots side by side.
        File pack = new File(RuntimeEnvironment.getApplication().getFilesDir(), "collage/template/a1");
        write(new File(pack, "album.json"), "{\"albumId\":\"a1\",\"version\":\"1\",\"icon\":\"icon.png\"}");
        write(new File(pack, "icon.png"), "png");
        write(new File(pack, "templates/t1/template.json"), "{\"albumId\":\"a1\",\"templateId\":\"t1\",\"icon\":\"t.png\",\"width\":200,"
                + "\"height\":100,\"bgColor\":\"#FFFFFF\",\"imageSize\":2,\"images\":["
                + "{\"left\":0,\"top\":0,\"width\":100,\"height\":100},{\"left\":100,\"top\":0,\"width\":100,\"height\":100}]}");
        write(new File(pack, "templates/t1/t.png"), "png");
        AlbumLoader.loadAlbum(pack, 1, 1);
        TemplateReposity.INSTANCE.loadTemplates();
        Album album = TemplateReposity.INSTANCE.getAlbumById("a1").get(0);
        template = album.templates.get(0);
    }

    @Test
    public void anEmptySlotAsksForPhotosAndShowsThePicked() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startTemplateWorkSpace(caller, template);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        TemplateWorkSpaceActivity collage = Robolectric.buildActivity(TemplateWorkSpaceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TemplateWorkSpace workSpace = (TemplateWorkSpace) collage.findViewById(R.id.template_workspace);
        CollageLayout slots = workSpace.getImagesCollageLayout();
        assertEquals(2, slots.getChildCount());
        CollagePhotoView first = (CollagePhotoView) slots.getChildAt(0);
        assertTrue(first.isPhotoEmpty());

        // The empty slot offers "add", which opens the photo picker on this slot.
        first.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().performClick();
        Intent pick = shadowOf(collage).getNextStartedActivity();
        assertEquals(SelectPhotosActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(0, pick.getIntExtra("focus_index", -1));

        shadowOf(collage).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("select_photos_result", new String[]{"/sdcard/a.jpg", "/sdcard/b.jpg"}));
        assertEquals("/sdcard/a.jpg", first.getPlaceholder().src);
        assertEquals("/sdcard/b.jpg", ((CollagePhotoView) slots.getChildAt(1)).getPlaceholder().src);
    }

    @Test
    public void photosPickedForATemplateAreLaidOutAndTheCollageIsSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(CameraStorage.cameraPath, 100000, 100000, 100000);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startSelectPhotosForTemplate(caller, template);
        SelectPhotosActivity select = Robolectric.buildActivity(SelectPhotosActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
            FileOutputStream out = new FileOutputStream(f);
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            PhotoBean bean = new PhotoBean();
            bean.setPath(f.getPath());
            select.onPhotoClick(null, bean, 0);
        }
        select.findViewById(R.id.select_bottom_next).performClick();
        assertTrue(select.isFinishing());
        Intent intent = shadowOf(select).getNextStartedActivity();
        assertEquals(TemplateWorkSpaceActivity.class.getName(), intent.getComponent().getClassName());

        TemplateWorkSpaceActivity collage = Robolectric.buildActivity(TemplateWorkSpaceActivity.class, intent).setup().get();
        CollageLayout slots = ((TemplateWorkSpace) collage.findViewById(R.id.template_workspace)).getImagesCollageLayout();
        CollagePhotoView second = (CollagePhotoView) slots.getChildAt(1);
        assertTrue(second.getPlaceholder().src.endsWith("b.jpg"));
        // The photos load in the background; the collage is saved once one shows.
        for (int i = 0; i < 2000 && second.isPhotoEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        collage.findViewById(R.id.color_light_finish).performClick();
        Intent save = shadowOf(collage).getNextStartedActivity();
        assertEquals(SaveImageResultActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(SaveImageType.Collage, save.getSerializableExtra("save_type"));
        assertTrue(SaveImageResultActivity.sourceBitmap != null);
    }

    @Test
    public void applyingAPackNoLongerInTheListKeepsTheWorkspaceOpen() {
        // the pack was deleted in the store manager while its list still offered "apply"
        Goods goods = new Goods();
        goods.set_id = "collage_set_1";
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        IntentLauncher.startTemplateWorkSpaceForApply(caller, goods);
        TemplateWorkSpaceActivity collage = Robolectric.buildActivity(TemplateWorkSpaceActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(collage.isFinishing());
    }
}
